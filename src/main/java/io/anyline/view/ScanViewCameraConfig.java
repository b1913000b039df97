/*
 * Reads the camera section of the view config into a preferred preview size and picture size, each
 * kept as a width and height pair, and offers fixed zoom, focal length and lens values through
 * getters. The constructor converts each resolution with parseResolution and replaces the default
 * pair only when the result is positive. A null object, a missing key or an unreadable value
 * therefore leaves 1920 by 1080.
 */
package io.anyline.view;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.anyline.camera.CameraConfig;
import io.anyline.util.NumUtil;

/**
 * The camera part of the view config ("camera"), e.g. {"captureResolution": "1080",
 * "pictureResolution": "1080"}. A resolution is the frame height of a 16:9 landscape frame.
 * Zoom, focal length and lens are not configured: they keep the defaults below.
 */
public class ScanViewCameraConfig {

    private int previewWidth = 1920;
    private int previewHeight = 1080;
    private int pictureWidth = 1920;
    private int pictureHeight = 1080;
    /**
     * These fields have no JSON key, so the getters always return these values.
     */
    private final boolean zoomGestureEnabled = false;
    private final float zoomRatio = 1f;
    private final float maxZoomRatio = 1f;
    private final float focalLength = 0f;
    private final float maxFocalLength = 0f;
    private final int defaultLensFacing = CameraConfig.LENS_FACING_BACK;
    /**
     * Nothing fills this list, so it stays empty, and the getter hands out this same list rather
     * than a copy.
     */
    private final List<Integer> fallbackLensFacings = new ArrayList<>();

    public ScanViewCameraConfig(JSONObject json) {
        if (json == null) {
            return;
        }
        int preview = parseResolution(json.opt("captureResolution"));
        if (preview > 0) {
            // The width is derived for a 16:9 frame with integer arithmetic. For example, 720
            // gives 1280 and 1080 gives 1920, while 1000 gives 16000 / 9, which truncates to 1777.
            previewWidth = preview * 16 / 9;
            previewHeight = preview;
        }
        int picture = parseResolution(json.opt("pictureResolution"));
        if (picture > 0) {
            pictureWidth = picture * 16 / 9;
            pictureHeight = picture;
        }
    }

    /**
     * 0 for a missing or unreadable value.
     */
    private static int parseResolution(Object value) {
        // Any NumberFormatException from the conversion becomes 0, which the constructor treats
        // the same as a missing value.
        try {
            return NumUtil.asInteger(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getPreferredPreviewWidth() {
        return previewWidth;
    }

    public int getPreferredPreviewHeight() {
        return previewHeight;
    }

    public int getPreferredPictureWidth() {
        return pictureWidth;
    }

    public int getPreferredPictureHeight() {
        return pictureHeight;
    }

    public boolean isZoomGestureEnabled() {
        return zoomGestureEnabled;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public float getMaxZoomRatio() {
        return maxZoomRatio;
    }

    public float getFocalLength() {
        return focalLength;
    }

    public float getMaxFocalLength() {
        return maxFocalLength;
    }

    public int getDefaultLensFacing() {
        return defaultLensFacing;
    }

    public List<Integer> getFallbackLensFacings() {
        return fallbackLensFacings;
    }
}

package io.anyline.view;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.anyline.camera.CameraConfig;

/**
 * The camera part of the view config ("camera"), e.g. {"captureResolution": "1080",
 * "pictureResolution": "1080", "zoomGesture": false, "zoomRatio": 1, "maxZoomRatio": 5,
 * "focalLength": 0, "maxFocalLength": 0, "defaultCamera": "BACK", "fallbackCameras": ["FRONT"]}.
 * A resolution is the frame height of a 16:9 landscape frame ("720", "1080", "1080p") or
 * "WIDTHxHEIGHT".
 */
public class ScanViewCameraConfig {

    private int previewWidth = 1920;
    private int previewHeight = 1080;
    private int pictureWidth = 1920;
    private int pictureHeight = 1080;
    private boolean zoomGestureEnabled = false;
    private float zoomRatio = 1f;
    private float maxZoomRatio = 1f;
    private float focalLength = 0f;
    private float maxFocalLength = 0f;
    private int defaultLensFacing = CameraConfig.LENS_FACING_BACK;
    private final List<Integer> fallbackLensFacings = new ArrayList<>();

    public ScanViewCameraConfig(JSONObject json) {
        if (json == null) {
            return;
        }
        int[] preview = parseResolution(json.optString("captureResolution"));
        if (preview != null) {
            previewWidth = preview[0];
            previewHeight = preview[1];
        }
        int[] picture = parseResolution(json.optString("pictureResolution"));
        if (picture != null) {
            pictureWidth = picture[0];
            pictureHeight = picture[1];
        }
        zoomGestureEnabled = json.optBoolean("zoomGesture", zoomGestureEnabled);
        zoomRatio = (float) json.optDouble("zoomRatio", zoomRatio);
        maxZoomRatio = (float) json.optDouble("maxZoomRatio", maxZoomRatio);
        focalLength = (float) json.optDouble("focalLength", focalLength);
        maxFocalLength = (float) json.optDouble("maxFocalLength", maxFocalLength);
        if (json.has("defaultCamera")) {
            defaultLensFacing = lensFacing(json.optString("defaultCamera"));
        }
        JSONArray fallbacks = json.optJSONArray("fallbackCameras");
        if (fallbacks != null) {
            for (int i = 0; i < fallbacks.length(); i++) {
                fallbackLensFacings.add(lensFacing(fallbacks.optString(i)));
            }
        }
    }

    private static int lensFacing(String name) {
        return "FRONT".equals(name.toUpperCase(Locale.US)) ? CameraConfig.LENS_FACING_FRONT : CameraConfig.LENS_FACING_BACK;
    }

    /**
     * Null for an empty or unreadable value.
     */
    private static int[] parseResolution(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            String v = value.toLowerCase(Locale.US).replace("p", "").trim();
            int x = v.indexOf('x');
            if (x > 0) {
                return new int[]{Integer.parseInt(v.substring(0, x).trim()), Integer.parseInt(v.substring(x + 1).trim())};
            }
            int height = Integer.parseInt(v);
            return new int[]{height * 16 / 9, height};
        } catch (NumberFormatException e) {
            return null;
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

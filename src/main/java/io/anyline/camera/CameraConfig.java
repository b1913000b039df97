/*
 * Holds the camera settings as mutable fields. They start at the defaults and change only through
 * their setters, one per field, each of which stores its argument without any check.
 */
package io.anyline.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera settings the camera view opens the camera with. A new instance holds the defaults:
 * a 1920x1080 preview, no zoom, the back camera.
 */
public class CameraConfig {

    /**
     * The only lens constant defined here, and the starting value of lensFacing.
     */
    public static final int LENS_FACING_BACK = 0;

    private CameraSize previewSize = new CameraSize(1920, 1080);
    /**
     * A separate instance from the preview size, although both start at 1920x1080.
     */
    private CameraSize highResolutionPictureSize = new CameraSize(1920, 1080);
    private boolean zoomGestureEnabled = false;
    /**
     * Zoom starts at 1, the same as its maximum, so the defaults describe an unzoomed camera.
     */
    private float zoomRatio = 1f;
    private float maxZoomRatio = 1f;
    private float focalLength = 0f;
    private float maxFocalLength = 0f;
    private int lensFacing = LENS_FACING_BACK;
    /**
     * Starts empty. setFallbackLensFacings keeps the caller's list object itself, so later changes
     * the caller makes to that list show up here.
     */
    private List<Integer> fallbackLensFacings = new ArrayList<>();

    public CameraConfig() {
    }

    public void setPreviewSize(CameraSize previewSize) {
        this.previewSize = previewSize;
    }

    public void setHighResolutionPictureSize(CameraSize highResolutionPictureSize) {
        this.highResolutionPictureSize = highResolutionPictureSize;
    }

    public void setZoomGestureEnabled(boolean zoomGestureEnabled) {
        this.zoomGestureEnabled = zoomGestureEnabled;
    }

    public void setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    public void setMaxZoomRatio(float maxZoomRatio) {
        this.maxZoomRatio = maxZoomRatio;
    }

    public void setFocalLength(float focalLength) {
        this.focalLength = focalLength;
    }

    public void setMaxFocalLength(float maxFocalLength) {
        this.maxFocalLength = maxFocalLength;
    }

    public void setLensFacing(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public void setFallbackLensFacings(List<Integer> fallbackLensFacings) {
        this.fallbackLensFacings = fallbackLensFacings;
    }
}

package io.anyline.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera settings the camera view opens the camera with. A new instance holds the defaults:
 * a 1920x1080 preview, no zoom, the back camera.
 */
public class CameraConfig {

    public static final int LENS_FACING_BACK = 0;
    public static final int LENS_FACING_FRONT = 1;

    private CameraSize previewSize = new CameraSize(1920, 1080);
    private CameraSize highResolutionPictureSize = new CameraSize(1920, 1080);
    private boolean zoomGestureEnabled = false;
    private float zoomRatio = 1f;
    private float maxZoomRatio = 1f;
    private float focalLength = 0f;
    private float maxFocalLength = 0f;
    private int lensFacing = LENS_FACING_BACK;
    private List<Integer> fallbackLensFacings = new ArrayList<>();

    public CameraConfig() {
    }

    public CameraSize getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(CameraSize previewSize) {
        this.previewSize = previewSize;
    }

    public CameraSize getHighResolutionPictureSize() {
        return highResolutionPictureSize;
    }

    public void setHighResolutionPictureSize(CameraSize highResolutionPictureSize) {
        this.highResolutionPictureSize = highResolutionPictureSize;
    }

    public boolean isZoomGestureEnabled() {
        return zoomGestureEnabled;
    }

    public void setZoomGestureEnabled(boolean zoomGestureEnabled) {
        this.zoomGestureEnabled = zoomGestureEnabled;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public void setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    public float getMaxZoomRatio() {
        return maxZoomRatio;
    }

    public void setMaxZoomRatio(float maxZoomRatio) {
        this.maxZoomRatio = maxZoomRatio;
    }

    public float getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(float focalLength) {
        this.focalLength = focalLength;
    }

    public float getMaxFocalLength() {
        return maxFocalLength;
    }

    public void setMaxFocalLength(float maxFocalLength) {
        this.maxFocalLength = maxFocalLength;
    }

    public int getLensFacing() {
        return lensFacing;
    }

    public void setLensFacing(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public List<Integer> getFallbackLensFacings() {
        return fallbackLensFacings;
    }

    public void setFallbackLensFacings(List<Integer> fallbackLensFacings) {
        this.fallbackLensFacings = fallbackLensFacings;
    }
}

package io.anyline.camera;

/**
 * A width and height in pixels, used for the preferred preview and picture sizes of the camera.
 */
public class CameraSize {

    /**
     * Final, so a size never changes after construction and one instance can be shared.
     */
    private final int width;
    private final int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

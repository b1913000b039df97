// Stand-in for the camera device: the listener of the camera stand-in (CameraView) being opened.
package io.anyline.camera;

/**
 * Told on the main thread when the camera view's camera has been opened or could not be opened.
 */
public interface CameraOpenListener {

    /**
     * @param cameraController the controller of the opened camera
     * @param width            the frame width
     * @param height           the frame height
     */
    void onCameraOpened(CameraController cameraController, int width, int height);

    void onCameraError(Exception e);
}

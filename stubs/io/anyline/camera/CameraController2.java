// Stand-in for the camera device: the camera2-style controller that CameraView uses. Its cameras are
// described by CameraFeatures2.getForAllCameras; frames come from CameraController (see there).
package io.anyline.camera;

/**
 * The controller every CameraView of the stand-in opens its frames with.
 */
public class CameraController2 extends CameraController {
}

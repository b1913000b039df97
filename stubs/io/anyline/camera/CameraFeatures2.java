// Stand-in for the camera device: describes the single camera of the stand-in, whose frames are the
// images of the folder named by the system property "camera.frames" (or a plain grey frame).
package io.anyline.camera;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Features of a camera, as reported to the reporting service (its text form).
 */
public class CameraFeatures2 {

    private final String cameraId;
    private final String source;
    private final int frameCount;
    private final int frameWidth;
    private final int frameHeight;

    CameraFeatures2(String cameraId, String source, int frameCount, int frameWidth, int frameHeight) {
        this.cameraId = cameraId;
        this.source = source;
        this.frameCount = frameCount;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /**
     * The features of every camera of the device: the stand-in has one back camera, sized by its first
     * frame.
     *
     * @throws IOException if the frame folder holds no readable image
     */
    public static List<CameraFeatures2> getForAllCameras(Context context) throws IOException {
        List<File> files = CameraController.listFrameFiles();
        if (files == null) {
            return Collections.singletonList(new CameraFeatures2("0", "grey", 1,
                    CameraController.GREY_FRAME_WIDTH, CameraController.GREY_FRAME_HEIGHT));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        byte[] data = Files.readAllBytes(files.get(0).toPath());
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("cannot read frame " + files.get(0));
        }
        return Collections.singletonList(new CameraFeatures2("0", files.get(0).getParent(), files.size(),
                options.outWidth, options.outHeight));
    }

    @Override
    public String toString() {
        return "CameraFeatures2{cameraId=" + cameraId + ", lensFacing=back, source=" + source
                + ", frameCount=" + frameCount + ", frameWidth=" + frameWidth + ", frameHeight=" + frameHeight + "}";
    }
}

// Stand-in for the camera device: a controller whose frames are the image files (JPEG/PNG, in name
// order, looping) of the folder named by the system property "camera.frames", or, with none set, a
// plain mid-grey 1280x720 frame. Each frame grab hands out the current frame and moves on to the next.
package io.anyline.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.anyline.models.AnylineImage;

/**
 * Opens the camera, hands out its frames and switches its torch. Frames are read from any thread.
 */
public class CameraController {

    /**
     * Told once the camera is open and its features can be read.
     */
    public interface CameraControllerListener {
        void onCameraFeaturesAvailable();
    }

    static final String FRAMES_PROPERTY = "camera.frames";
    static final int GREY_FRAME_WIDTH = 1280;
    static final int GREY_FRAME_HEIGHT = 720;
    private static final String TAG = CameraController.class.getSimpleName();

    private CameraControllerListener cameraControllerListener;
    /**
     * The frame files of the open camera, or null for the grey frame.
     */
    private List<File> frameFiles;
    private int frameIndex;
    private Bitmap currentFrame;
    private boolean open;
    private boolean torchOn;
    /**
     * Run (on the calling thread) whenever the current frame changes; the camera view redraws then.
     */
    Runnable frameChangedCallback;

    /**
     * The image files of the folder named by {@link #FRAMES_PROPERTY}, in name order, or null if the
     * property is not set.
     *
     * @throws IOException if the folder holds no JPEG or PNG file
     */
    static List<File> listFrameFiles() throws IOException {
        String folder = System.getProperty(FRAMES_PROPERTY);
        if (folder == null || folder.isEmpty()) {
            return null;
        }
        File[] files = new File(folder).listFiles((dir, name) -> {
            String lowerName = name.toLowerCase(Locale.ROOT);
            return lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") || lowerName.endsWith(".png");
        });
        if (files == null || files.length == 0) {
            throw new IOException("no JPEG or PNG frames in " + folder);
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    public void setCameraControllerListener(CameraControllerListener listener) {
        cameraControllerListener = listener;
    }

    /**
     * Opens the camera on the calling thread: its first frame becomes the current one. The listener
     * is told on the calling thread too.
     *
     * @throws IOException if the frame folder holds no image or its first image cannot be decoded
     */
    void open() throws IOException {
        synchronized (this) {
            frameFiles = listFrameFiles();
            frameIndex = 0;
            currentFrame = loadFrame(0);
            open = true;
        }
        frameChanged();
        CameraControllerListener listener = cameraControllerListener;
        if (listener != null) {
            listener.onCameraFeaturesAvailable();
        }
    }

    /**
     * Closes the camera: no frames until it is opened again, and the torch goes off.
     */
    void release() {
        synchronized (this) {
            open = false;
            currentFrame = null;
            torchOn = false;
        }
        frameChanged();
    }

    private Bitmap loadFrame(int index) throws IOException {
        if (frameFiles == null) {
            Bitmap grey = Bitmap.createBitmap(GREY_FRAME_WIDTH, GREY_FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
            grey.eraseColor(Color.rgb(128, 128, 128));
            return grey;
        }
        File file = frameFiles.get(index);
        byte[] data = Files.readAllBytes(file.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IOException("cannot decode frame " + file);
        }
        return bitmap;
    }

    private void frameChanged() {
        Runnable callback = frameChangedCallback;
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * The frame shown now, or null while the camera is closed.
     */
    synchronized Bitmap getCurrentFrame() {
        return currentFrame;
    }

    /**
     * Grabs the current frame in full size; the camera then moves on to its next frame (looping).
     *
     * @return the frame, or null while the camera is closed
     */
    public AnylineImage getLastImageWithFullSize() {
        Bitmap frame;
        boolean changed = false;
        synchronized (this) {
            if (!open || currentFrame == null) {
                return null;
            }
            frame = currentFrame;
            if (frameFiles != null && frameFiles.size() > 1) {
                frameIndex = (frameIndex + 1) % frameFiles.size();
                try {
                    currentFrame = loadFrame(frameIndex);
                    changed = true;
                } catch (IOException e) {
                    // a frame that cannot be read is dropped: the previous one stays current
                    Log.w(TAG, e.getMessage());
                }
            }
        }
        if (changed) {
            frameChanged();
        }
        return new AnylineImage(frame);
    }

    /**
     * The features of the open camera.
     */
    public CameraFeatures2 getCameraFeatures() {
        synchronized (this) {
            String source = frameFiles == null ? "grey" : frameFiles.get(0).getParent();
            int count = frameFiles == null ? 1 : frameFiles.size();
            int width = currentFrame == null ? 0 : currentFrame.getWidth();
            int height = currentFrame == null ? 0 : currentFrame.getHeight();
            return new CameraFeatures2("0", source, count, width, height);
        }
    }

    /**
     * Switches the torch; the stand-in has no light, so only the state changes. Ignored while closed.
     */
    public synchronized void setTorch(boolean on) {
        if (open) {
            torchOn = on;
        }
    }

    public synchronized boolean isTorchOn() {
        return torchOn;
    }
}

// Stand-in for the camera device: a view that "films" the frames of its CameraController2 (the image
// files of the folder named by the system property "camera.frames", or a plain grey frame) and shows
// the current frame as its preview, scaled to fill the view.
package io.anyline.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;

import io.anyline.ImageProvider;
import io.anyline.models.AnylineImage;

/**
 * Camera preview: the frame fills the view (cropped where the aspect ratios differ; the preview crop
 * gravity picks which part stays) and the scan view's children are drawn on top of it.
 */
public class CameraView extends FrameLayout implements ImageProvider {

    private static final String TAG = CameraView.class.getSimpleName();

    protected Context mContext;
    protected CameraController cameraController;
    /**
     * Bounds of the preview surface (the scaled frame) in view coordinates; they may reach outside
     * the view.
     */
    protected int layoutLeft;
    protected int layoutTop;
    protected int layoutRight;
    protected int layoutBottom;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private CameraConfig preferredCameraConfig = new CameraConfig();
    private volatile CameraOpenListener cameraOpenListener;
    /**
     * 0 keeps the middle of a frame taller than the view, 1 its top, 2 its bottom.
     */
    private int previewCropGravity = 0;
    private volatile boolean released = false;
    private int shownFrameWidth;
    private int shownFrameHeight;

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWillNotDraw(false);
        cameraController = new CameraController2();
        cameraController.frameChangedCallback = this::onFrameChanged;
    }

    /**
     * Opens the camera on the calling thread without waiting on the main thread; the open listener is
     * told on the main thread.
     *
     * @return true if the camera is open
     */
    public boolean openCameraInBackground() {
        try {
            cameraController.open();
        } catch (IOException e) {
            Log.e(TAG, "cannot open the camera", e);
            mainHandler.post(() -> {
                CameraOpenListener listener = cameraOpenListener;
                if (listener != null) {
                    listener.onCameraError(e);
                }
            });
            return false;
        }
        released = false;
        final int width = getFrameWidth();
        final int height = getFrameHeight();
        mainHandler.post(() -> {
            CameraOpenListener listener = cameraOpenListener;
            if (listener != null) {
                listener.onCameraOpened(cameraController, width, height);
            }
        });
        return true;
    }

    /**
     * Closes the camera; it opens again when the window is shown again.
     */
    public void releaseCameraInBackground() {
        released = true;
        cameraController.release();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && released) {
            openCameraInBackground();
        }
    }

    @Override
    public AnylineImage getLatestImage() {
        return cameraController.getLastImageWithFullSize();
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    public CameraView getCameraView() {
        return this;
    }

    public CameraConfig getPreferredCameraConfig() {
        return preferredCameraConfig;
    }

    public void setPreferredCameraConfig(CameraConfig cameraConfig) {
        preferredCameraConfig = cameraConfig;
    }

    public void setCameraOpenListener(CameraOpenListener listener) {
        cameraOpenListener = listener;
    }

    public void setFlashOn(boolean on) {
        cameraController.setTorch(on);
    }

    public int getFrameWidth() {
        Bitmap frame = cameraController.getCurrentFrame();
        return frame == null ? 0 : frame.getWidth();
    }

    public int getFrameHeight() {
        Bitmap frame = cameraController.getCurrentFrame();
        return frame == null ? 0 : frame.getHeight();
    }

    /**
     * Preview pixels per frame pixel: the frame is scaled to fill the view.
     */
    public float getScale() {
        Bitmap frame = cameraController.getCurrentFrame();
        return frame == null ? 1f : getScale(frame.getWidth(), frame.getHeight());
    }

    private float getScale(int frameWidth, int frameHeight) {
        if (frameWidth == 0 || frameHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        return Math.max(getWidth() / (float) frameWidth, getHeight() / (float) frameHeight);
    }

    /**
     * View width per frame width.
     */
    public float getScaleWidth() {
        int frameWidth = getFrameWidth();
        if (frameWidth == 0 || getWidth() == 0) {
            return 1f;
        }
        return getWidth() / (float) frameWidth;
    }

    /**
     * @param gravity 0 centre, 1 top, 2 bottom
     */
    public void setPreviewCropGravity(int gravity) {
        if (previewCropGravity != gravity) {
            previewCropGravity = gravity;
            requestLayout();
            invalidate();
        }
    }

    private RectF getPreviewRect(int frameWidth, int frameHeight) {
        float scale = getScale(frameWidth, frameHeight);
        float width = frameWidth * scale;
        float height = frameHeight * scale;
        float left = (getWidth() - width) / 2;
        float top;
        if (previewCropGravity == 1) {
            top = 0;
        } else if (previewCropGravity == 2) {
            top = getHeight() - height;
        } else {
            top = (getHeight() - height) / 2;
        }
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Redraws with the new frame, and lays the view out again when the frame size changed.
     */
    private void onFrameChanged() {
        mainHandler.post(() -> {
            if (getFrameWidth() != shownFrameWidth || getFrameHeight() != shownFrameHeight) {
                requestLayout();
            }
            invalidate();
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        shownFrameWidth = getFrameWidth();
        shownFrameHeight = getFrameHeight();
        if (shownFrameWidth == 0 || shownFrameHeight == 0) {
            layoutLeft = 0;
            layoutTop = 0;
            layoutRight = right - left;
            layoutBottom = bottom - top;
            return;
        }
        RectF preview = getPreviewRect(shownFrameWidth, shownFrameHeight);
        layoutLeft = Math.round(preview.left);
        layoutTop = Math.round(preview.top);
        layoutRight = Math.round(preview.right);
        layoutBottom = Math.round(preview.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        Bitmap frame = cameraController.getCurrentFrame();
        if (frame != null) {
            canvas.drawBitmap(frame, null, getPreviewRect(frame.getWidth(), frame.getHeight()), framePaint);
        }
    }
}

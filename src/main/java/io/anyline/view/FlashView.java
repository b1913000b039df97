package io.anyline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import io.anyline.camera.CameraController;

/**
 * The flash button of the scan view, laid over the whole view and drawn in its bottom right
 * corner. A tap switches the torch through the camera controller: on and off in manual mode; in
 * auto mode it steps auto, on, off, auto, and while in auto the brightness feedback switches it
 * (setFlashOnIfAuto). It becomes visible once the camera controller is set.
 */
public class FlashView extends View {

    private CameraController cameraController;
    /**
     * autoModeEnabled: the button has an auto step at all. autoActive: it is in that step now.
     * Only both true let the brightness switch the torch.
     */
    private boolean autoModeEnabled = false;
    private boolean autoActive = false;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF button = new RectF();

    public FlashView(Context context, FlashViewConfig config) {
        super(context);
        setWillNotDraw(false);
        circlePaint.setColor(Color.argb(0x88, 0, 0, 0));
        boltPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCameraController(CameraController cameraController) {
        this.cameraController = cameraController;
        // Posted to the view's thread, so the controller may be set from another thread; the
        // button stays hidden until this runs.
        post(() -> {
            setVisibility(View.VISIBLE);
            invalidate();
        });
    }

    public void setAutoModeEnabled(boolean enabled) {
        autoModeEnabled = enabled;
        // Enabling puts the button straight into its auto step. Disabling leaves it, and
        // setFlashOnIfAuto does nothing from then on.
        autoActive = enabled;
        invalidate();
    }

    /**
     * Switches the torch if the button is in auto mode.
     */
    public void setFlashOnIfAuto(boolean on) {
        // Acts only in the auto step and only when the torch state differs, so repeated brightness
        // reports do not call setTorch again.
        if (autoModeEnabled && autoActive && cameraController != null && cameraController.isTorchOn() != on) {
            cameraController.setTorch(on);
            postInvalidate();
        }
    }

    /**
     * The camera controller has no exposure setting, so there is nothing to change.
     */
    public void setExposureToMinimum() {
    }

    public void setExposureForBlackOnBlack() {
    }

    private boolean isTorchOn() {
        return cameraController != null && cameraController.isTorchOn();
    }

    private void onTap() {
        if (cameraController == null) {
            return;
        }
        // In auto mode a tap in the auto step turns the torch on and leaves auto. The next tap
        // turns it off, and the one after returns to auto.
        if (autoModeEnabled && autoActive) {
            autoActive = false;
            cameraController.setTorch(true);
        } else if (isTorchOn()) {
            cameraController.setTorch(false);
        } else if (autoModeEnabled) {
            autoActive = true;
        } else {
            cameraController.setTorch(true);
        }
        invalidate();
    }

    private void placeButton() {
        // A 48 dp button 16 dp from the right and bottom edges. At density 2 on a 1080 x 1920 view
        // it spans (952, 1792) to (1048, 1888).
        float density = getResources().getDisplayMetrics().density;
        float size = 48 * density;
        float margin = 16 * density;
        float x = getWidth() - margin - size;
        float y = getHeight() - margin - size;
        button.set(x, y, x + size, y + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Placed on every draw, since the view's size can change between layouts.
        placeButton();
        canvas.drawOval(button, circlePaint);
        float w = button.width();
        Path bolt = new Path();
        // The bolt's points are fractions of the button width, which also serves as its height
        // because the button is square.
        bolt.moveTo(button.left + w * 0.55f, button.top + w * 0.18f);
        bolt.lineTo(button.left + w * 0.32f, button.top + w * 0.55f);
        bolt.lineTo(button.left + w * 0.5f, button.top + w * 0.55f);
        bolt.lineTo(button.left + w * 0.43f, button.top + w * 0.82f);
        bolt.lineTo(button.left + w * 0.68f, button.top + w * 0.43f);
        bolt.lineTo(button.left + w * 0.5f, button.top + w * 0.43f);
        bolt.close();
        boltPaint.setColor(isTorchOn() ? Color.YELLOW : Color.WHITE);
        canvas.drawPath(bolt, boltPaint);
        if (autoModeEnabled && autoActive) {
            textPaint.setTextSize(w * 0.25f);
            canvas.drawText("A", button.left + w * 0.8f, button.top + w * 0.9f, textPaint);
        }
    }

    /**
     * Takes only the touches on the button, so the views below get the others.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        placeButton();
        // Placed again here because a touch can arrive before the first draw. While hidden, the
        // button takes no touches.
        if (getVisibility() != View.VISIBLE || !button.contains(event.getX(), event.getY())) {
            return false;
        }
        // Acts on release only. Down and move still return true so this view keeps the rest of the
        // gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onTap();
            performClick();
        }
        return true;
    }
}

package io.anyline.view;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Draws an animated-style cutout while nothing is found: the mask and the outline, which pulses
 * with the holder's animation (a steady outline without a holder).
 */
public class CutoutFeedbackDrawer extends CutoutFeedback {

    private final FeedbackAnimationHolder animationHolder;

    public CutoutFeedbackDrawer(AnylineFeedbackView feedbackView, FeedbackAnimationHolder animationHolder, CutoutConfig cutoutConfig) {
        super(feedbackView, cutoutConfig);
        this.animationHolder = animationHolder;
    }

    @Override
    public void draw(Canvas canvas) {
        Path cutout = cutoutPath();
        if (cutout == null) {
            return;
        }
        drawMask(canvas, cutout);
        int alpha = 255;
        if (animationHolder != null) {
            // 1 at the ends of a cycle, 0.4 in its middle
            float progress = animationHolder.getProgress();
            // A progress of 0.5 gives 255 × 0.4 = 102; a progress of 0 or 1 gives 255.
            alpha = Math.round(255 * (1f - 0.6f * (1f - Math.abs(2f * progress - 1f))));
        }
        // The alpha is set on every draw because the paint persists; without a holder it goes back
        // to full opacity.
        strokePaint.setAlpha(alpha);
        canvas.drawPath(cutout, strokePaint);
    }
}

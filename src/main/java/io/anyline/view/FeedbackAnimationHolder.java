package io.anyline.view;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * The idle animation of an animated cutout: a value running from 0 to 1 in 1.5 s that the cutout
 * drawer shows as a pulsing outline, redrawing the feedback view on every step. The scan view
 * loops it.
 */
public class FeedbackAnimationHolder {

    private final ValueAnimator animator;

    public FeedbackAnimationHolder(AnylineFeedbackView feedbackView) {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        // Every step invalidates the feedback view, so it is redrawn with the new progress on each
        // animation frame.
        animator.addUpdateListener(animation -> feedbackView.invalidate());
    }

    public ValueAnimator getAnimator() {
        return animator;
    }

    /**
     * The animation's position, 0 to 1.
     */
    float getProgress() {
        Object value = animator.getAnimatedValue();
        // Before the first start the animated value may not be a Float; 0 then keeps the outline
        // at its start.
        return value instanceof Float ? (Float) value : 0f;
    }

    public void stopAnimation() {
        animator.cancel();
    }

    /**
     * Starts the animation again from its beginning.
     */
    public void resetAnimation() {
        // Rewound first, so start begins at fraction 0 and not where cancel left it.
        animator.setCurrentFraction(0f);
        animator.start();
    }
}

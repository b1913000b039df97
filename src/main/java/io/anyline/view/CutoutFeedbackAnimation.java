/*
 * Draws an animated-style cutout in its found state: the mask, the outline in the feedback stroke
 * colour when one is set, and a runner one eighth of the outline long. The runner's start follows
 * the fractional part of the animator's value, so each frame the feedback view draws shows it
 * further round.
 */
package io.anyline.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

/**
 * Draws an animated-style cutout while something is found: the mask, the outline in the feedback
 * stroke colour and a bright segment running around it with the feedback animator (0 to 2 per
 * cycle, one lap per unit).
 */
public class CutoutFeedbackAnimation extends CutoutFeedback {

    private final ValueAnimator animator;
    private final Paint runnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CutoutFeedbackAnimation(AnylineFeedbackView feedbackView, CutoutConfig cutoutConfig, ValueAnimator animator) {
        super(feedbackView, cutoutConfig);
        this.animator = animator;
        if (cutoutConfig.getFeedbackStrokeColorString() != null) {
            // An unreadable colour keeps the plain stroke colour.
            strokePaint.setColor(parseColor(cutoutConfig.getFeedbackStrokeColorString(), strokePaint.getColor()));
        }
        runnerPaint.setStyle(Paint.Style.STROKE);
        runnerPaint.setStrokeCap(Paint.Cap.ROUND);
        runnerPaint.setStrokeWidth(strokePaint.getStrokeWidth() * 2);
        runnerPaint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Path cutout = cutoutPath();
        if (cutout == null) {
            return;
        }
        drawMask(canvas, cutout);
        canvas.drawPath(cutout, strokePaint);

        Object animated = animator.getAnimatedValue();
        // A value that is not a Float puts the runner at the path start.
        float value = animated instanceof Float ? (Float) animated : 0f;
        // For example, 1.25 gives 0.25, a quarter lap.
        float lap = value - (float) Math.floor(value);
        PathMeasure measure = new PathMeasure(cutout, true);
        float length = measure.getLength();
        if (length <= 0) {
            return;
        }
        float start = lap * length;
        float end = start + length / 8f;
        Path runner = new Path();
        measure.getSegment(start, Math.min(end, length), runner, true);
        // Wraps past the path end. With length 800 and lap 0.95 the runner is 760 to 800, then 0
        // to 60.
        if (end > length) {
            measure.getSegment(0, end - length, runner, true);
        }
        canvas.drawPath(runner, runnerPaint);
    }
}

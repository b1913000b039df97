package io.anyline.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A cutout drawn by the feedback view: the mask around the cutout and its outline, a rounded rect
 * (ANIMATED_RECT) or the inscribed oval (ANIMATED_CIRCLE).
 */
public abstract class CutoutFeedback {

    protected final AnylineFeedbackView feedbackView;
    protected final CutoutConfig cutoutConfig;
    /**
     * These paints are reused on every draw; subclasses change strokePaint's colour and alpha.
     */
    protected final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected CutoutFeedback(AnylineFeedbackView feedbackView, CutoutConfig cutoutConfig) {
        this.feedbackView = feedbackView;
        this.cutoutConfig = cutoutConfig;
        maskPaint.setStyle(Paint.Style.FILL);
        int outer = parseColor(cutoutConfig.getCutoutOuterColorString(), Color.BLACK);
        // The alpha factor is clamped to 0..1 and replaces any alpha in the colour; for example,
        // 0.3 gives 77 of 255.
        maskPaint.setColor(Color.argb(Math.round(255 * Math.max(0f, Math.min(1f, cutoutConfig.getAlphaFactor()))),
                Color.red(outer), Color.green(outer), Color.blue(outer)));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(cutoutConfig.getCutoutStrokeWidthInPix(feedbackView.getContext()));
        strokePaint.setColor(parseColor(cutoutConfig.getCutoutStrokeColorString(), Color.WHITE));
    }

    /**
     * A hex colour without '#', RRGGBB or AARRGGBB; the fallback if it can't be read.
     */
    static int parseColor(String hex, int fallback) {
        if (hex == null) {
            return fallback;
        }
        try {
            // Config colours carry no '#'. parseColor throws IllegalArgumentException on
            // unreadable input, and that gives the fallback.
            return Color.parseColor("#" + hex);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * The outline of the cutout on the feedback view, or null while there is none.
     */
    protected Path cutoutPath() {
        Rect rect = feedbackView.getCutoutOnView();
        // An empty rect also gives null, so nothing is drawn while the cutout is off the view.
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        Path path = new Path();
        if (cutoutConfig.getStyle() == CutoutConfig.CutoutStyle.ANIMATED_CIRCLE) {
            path.addOval(new RectF(rect), Path.Direction.CW);
        } else {
            float radius = cutoutConfig.getCornerRadiusInPix(feedbackView.getContext());
            path.addRoundRect(new RectF(rect), radius, radius, Path.Direction.CW);
        }
        return path;
    }

    /**
     * Darkens everything outside the cutout.
     */
    protected void drawMask(Canvas canvas, Path cutout) {
        Path mask = new Path();
        // EVEN_ODD turns the cutout into a hole, so only the area outside it is filled.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
        mask.addPath(cutout);
        canvas.drawPath(mask, maskPaint);
    }

    public abstract void draw(Canvas canvas);
}

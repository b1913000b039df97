/*
 * Draws a translucent band with a notice across the bottom of bounds that the caller supplies, but
 * only while the licence check's singleton asks for a watermark. setWatermarkBounds copies the
 * rect and requests a redraw. onDraw recomputes the band on every draw, so both the bounds and the
 * check's answer may change between frames.
 */
package io.anyline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import at.nineyards.anyline.core.LicenseCheck;

/**
 * Marks the cutout of an unlicensed scan view: a translucent band with a notice across the bottom
 * of the given bounds, drawn only while the licence check asks for a watermark.
 */
public class WaterMarkView extends View {

    static final String NOTICE = "UNLICENSED";

    private final RectF bounds = new RectF();
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaterMarkView(Context context) {
        super(context);
        setWillNotDraw(false);
        bandPaint.setColor(Color.argb(0x88, 0, 0, 0));
        textPaint.setColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setWatermarkBounds(RectF rect) {
        bounds.set(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds.isEmpty() || !LicenseCheck.getInstance().showWatermark()) {
            return;
        }
        // The band is a sixth of the bounds' height but at least 1 px. For example, bounds 300 px
        // high give a 50 px band and 30 px text.
        float bandHeight = Math.max(bounds.height() / 6f, 1f);
        RectF band = new RectF(bounds.left, bounds.bottom - bandHeight, bounds.right, bounds.bottom);
        canvas.drawRect(band, bandPaint);
        textPaint.setTextSize(bandHeight * 0.6f);
        // Subtracting half of the ascent plus descent centres the glyphs vertically in the band
        // instead of placing the baseline at its centre.
        canvas.drawText(NOTICE, band.centerX(), band.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}

package io.anyline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the animated cutout styles: a transparent view over the preview whose cutouts (the cutout
 * drawer and, while something is found, the feedback animation) draw themselves in order.
 */
public class AnylineFeedbackView extends View {

    private final List<CutoutFeedback> cutoutList = new ArrayList<>();

    public AnylineFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this flag cleared, the view may skip onDraw, and the cutouts would never be
        // painted.
        setWillNotDraw(false);
    }

    public void clearCutouts() {
        cutoutList.clear();
        invalidate();
    }

    public void addCutout(CutoutFeedback cutout) {
        cutoutList.add(cutout);
        invalidate();
    }

    /**
     * This is the live list, so changes made through it do not call invalidate.
     */
    public List<CutoutFeedback> getCutoutList() {
        return cutoutList;
    }

    /**
     * The cutout on this view: the visible cutout of the plugin of the scan view this view is
     * laid over; null before the camera frame size is known.
     */
    Rect getCutoutOnView() {
        // Gives null unless the direct parent is a ScanView whose plugin already has a cutout
        // rect.
        if (getParent() instanceof ScanView) {
            AbstractBaseScanViewPlugin<?> plugin = ((ScanView) getParent()).getScanViewPlugin();
            if (plugin != null && plugin.getCutoutRect() != null) {
                return plugin.getCutoutRect().rectOnVisibleView;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Iterates over a copy, so a cutout added or removed while drawing cannot break the loop.
        for (CutoutFeedback cutout : new ArrayList<>(cutoutList)) {
            cutout.draw(canvas);
        }
    }
}

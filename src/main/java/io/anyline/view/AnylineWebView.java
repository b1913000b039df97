package io.anyline.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;

import at.nineyards.anyline.core.Vector_Contour;
import at.nineyards.anyline.core.Vector_SevenSegmentContour;

import io.anyline.camera.VisualFeedbackConfig;
import io.anyline.util.JSUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the plain cutout style and the visual feedback: a transparent web view laid over the
 * preview that loads the page {@link #PAGE_URL} and sends it the scripts built by {@link JSUtil}
 * and {@link AbstractWebView}. Coordinates go to the page in dp.
 */
@SuppressLint("ViewConstructor")
public class AnylineWebView extends AbstractWebView {

    public static final String PAGE_URL = "file:///android_asset/anyline/webview.html";

    @SuppressLint("SetJavaScriptEnabled")
    public AnylineWebView(Context context) {
        super(context, null, 1f);
        getSettings().setJavaScriptEnabled(true);
        loadUrl(PAGE_URL);
    }

    /**
     * Runs a script on the page, on the UI thread; null or empty scripts are skipped.
     */
    void evaluate(CharSequence script) {
        if (script == null || script.length() == 0) {
            return;
        }
        // Converted before posting, so the queued call keeps a fixed string even if the builder
        // changes later.
        String js = script.toString();
        // WebView calls belong on the UI thread; calls from other threads are posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            post(() -> evaluateJavascript(js, null));
        }
    }

    /**
     * Sends the cutouts of the plugin (each child of a composite; only the first is shown for a
     * serial one) with their feedback settings, and the mask of the first.
     */
    public void initConfig(AbstractBaseScanViewPlugin<?> plugin) {
        if (plugin == null) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<CutoutConfig> cutoutConfigs = new ArrayList<>();
        ArrayList<VisualFeedbackConfig> feedbackConfigs = new ArrayList<>();
        ArrayList<Rect> rects = new ArrayList<>();
        for (AbstractScanViewPlugin child : plugin.getAllScanViewPlugins()) {
            CutoutRect cutoutRect = child.getCutoutRect();
            // Children without a cutout rect yet are skipped as a whole, so the four lists stay
            // index-aligned.
            if (cutoutRect == null) {
                continue;
            }
            VisualFeedbackConfig feedbackConfig = child.getScanViewPluginConfig().getVisualFeedbackConfig();
            ids.add(child.getId());
            cutoutConfigs.add(child.getScanViewPluginConfig().getCutoutConfig());
            // A default config keeps the lists aligned and free of nulls.
            feedbackConfigs.add(feedbackConfig != null ? feedbackConfig : new VisualFeedbackConfig());
            rects.add(cutoutRect.rectOnVisibleView);
        }
        // Nothing is sent until at least one cutout has been computed.
        if (ids.isEmpty()) {
            return;
        }
        // The UI settings come from the first cutout's feedback config only.
        setUIVisualFeedbackConfig(feedbackConfigs.get(0));
        StringBuilder script;
        // A single cutout uses the plain setup whatever kind of plugin it comes from.
        if (ids.size() == 1) {
            script = JSUtil.setupConfig(getContext(), ids.get(0), cutoutConfigs.get(0), feedbackConfigs.get(0), rects.get(0));
        } else if (plugin instanceof SerialScanViewComposite) {
            script = JSUtil.setupSerialConfig(getContext(), ids, cutoutConfigs, feedbackConfigs, rects);
        } else {
            script = JSUtil.setupParallelConfig(getContext(), ids, cutoutConfigs, feedbackConfigs, rects);
        }
        // The mask always follows the first cutout's config.
        script.append(JSUtil.setupMask(cutoutConfigs.get(0)));
        evaluate(script);
    }

    public void setScanDelayTime(double delayTime, String pluginId) {
        evaluate(JSUtil.setupDelayTime(delayTime, pluginId));
    }

    public void updateCutouts(String pluginId, boolean visible) {
        evaluate(JSUtil.updateCutout(pluginId, visible));
    }

    /**
     * Draws the outline of a found document (points in view pixels).
     */
    public void drawDocument(List<PointF> shape, String pluginId) {
        // A null or empty shape sends no script.
        if (shape != null && !shape.isEmpty()) {
            evaluate(drawDocument(shape));
        }
    }

    /**
     * Draws the boxes of found contours (a Vector_Contour or Vector_SevenSegmentContour, in the
     * plugin's image pixels) relative to the visible cutout.
     *
     * @param pluginScale frame pixels per plugin image pixel
     * @param viewScale   view pixels per frame pixel
     */
    public void updateContours(Object result, float pluginScale, float viewScale, String pluginId, Object unused,
                               int cropOffsetX, int cropOffsetY, Rect visibleCutout) {
        // The cutout info is set before the contours are converted below.
        setCutoutInfo(visibleCutout, viewScale, cropOffsetX, cropOffsetY);
        if (result instanceof Vector_Contour) {
            evaluate(updateContours((Vector_Contour) result, pluginScale));
        } else if (result instanceof Vector_SevenSegmentContour) {
            evaluate(updateContours((Vector_SevenSegmentContour) result, pluginScale));
        }
    }

    /**
     * Draws a found outline (points in the plugin's image pixels, inside the reported crop rect):
     * its bounding box for the RECT style, the outline itself for the contour styles.
     */
    public void drawFeedback(List<PointF> points, io.anyline.opencv.core.Rect reportedCropRect, float viewScale, float pluginScale,
                             Object unused, String pluginId, int cropOffsetX, int cropOffsetY,
                             VisualFeedbackConfig.FeedbackStyle feedbackStyle, Rect visibleCutout) {
        if (points == null || points.isEmpty()) {
            return;
        }
        // The cutout info is set before the points are converted below.
        setCutoutInfo(visibleCutout, viewScale, cropOffsetX, cropOffsetY);
        List<PointF> onView = setShapeRelativeToCutout(points, reportedCropRect, pluginScale);
        if (feedbackStyle == VisualFeedbackConfig.FeedbackStyle.RECT) {
            // Starts as a zero-size box at the first point, not an empty one. Growing an empty
            // RectF by union would pull the origin into the box.
            RectF box = new RectF(onView.get(0).x, onView.get(0).y, onView.get(0).x, onView.get(0).y);
            for (PointF point : onView) {
                box.union(point.x, point.y);
            }
            ArrayList<RectF> boxes = new ArrayList<>();
            boxes.add(box);
            evaluate(JSUtil.updateFeedback(boxes, getContext(), pluginId));
        } else {
            evaluate(JSUtil.updateFeedbackShape(onView, getContext(), pluginId));
        }
    }
}

/*
 * Shows the camera preview with one scan plugin and draws that plugin's cutout and visual feedback
 * on top of it. The constructor opens the camera on a background executor and waits for it.
 * initComposite builds the plugin from a JSON config on the same executor. Once both futures
 * finish, postFeedbackSetup picks the drawing surface: an animated feedback view for the animated
 * rect and circle cutout styles, and a web view for all other styles. Plugin callbacks then arrive
 * through the UIChangeListener and DocumentNotifierListener methods, and results are drawn on the
 * UI thread. start and stop drive the plugin and the brightness helper, which can switch an
 * optional flash button in auto mode.
 */
package io.anyline.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.nineyards.anyline.core.AnylineException;
import at.nineyards.anyline.core.AssetException;
import at.nineyards.anyline.core.Contour;
import at.nineyards.anyline.core.LicenseCheck;
import at.nineyards.anyline.core.LicenseException;
import at.nineyards.anyline.core.Square;
import at.nineyards.anyline.core.Vector_Contour;
import at.nineyards.anyline.core.Vector_SevenSegmentContour;
import at.nineyards.anyline.core.exception_error_codes;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import io.anyline.CombinedImageProvider;
import io.anyline.ImageProvider;
import io.anyline.camera.CameraConfig;
import io.anyline.camera.CameraController2;
import io.anyline.camera.CameraFeatures2;
import io.anyline.camera.CameraSize;
import io.anyline.camera.CameraView;
import io.anyline.camera.VisualFeedbackConfig;
import io.anyline.modules.LicenseExpirationHelper;
import io.anyline.opencv.core.Point;
import io.anyline.opencv.core.Rect;
import io.anyline.plugin.document.DocumentNotifierListener;
import io.anyline.plugin.document.DocumentScanViewPlugin;
import io.anyline.plugin.licenseplate.LicensePlateScanViewPlugin;
import io.anyline.plugin.ocr.AnylineTINConfig;
import io.anyline.plugin.ocr.OcrScanViewPlugin;
import io.anyline.reporter.ReportingService;
import io.anyline.trainer.ProjectContext;
import io.anyline.trainer.TrainerUtils;
import io.anyline.util.AssetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera view that owns the current scan plugin, its drawing surfaces, the watermark, the flash
 * button and the brightness-driven auto flash.
 */
public class ScanView extends CameraView implements UIChangeListener, DocumentNotifierListener {

    /**
     * White overlay added as the first child; startBlinkAnimation shows it until the next UI
     * message runs.
     */
    private View blinkView;
    /**
     * Set only through setScanViewPlugin. Most methods below dereference it without a null check,
     * so they assume a plugin has been set.
     */
    private AbstractBaseScanViewPlugin<?> scanViewPlugin;
    /**
     * Created only for the animated cutout styles. When it is non-null, start restarts its cutout
     * animation instead of refreshing the web view.
     */
    private AnylineFeedbackView feedbackView;
    /**
     * Created for the non-animated cutout styles. It receives contours, outlines, document shapes,
     * cutout visibility and scan delay.
     */
    private AnylineWebView webView;
    private FlashView flashView;
    private BrightnessHelper brightnessHelper;
    private FeedbackAnimationHolder feedbackAnimationHolder;
    private CutoutFeedbackDrawer cutoutFeedbackDrawer;
    private CutoutFeedbackAnimation cutoutFeedbackAnimation;
    /**
     * Runs from 0 to 2 over 2.5 s and repeats forever. Together with feedbackAnimatorListener it
     * carries out the delayed restart of the result animation.
     */
    private ValueAnimator feedbackAnimator;
    /**
     * Cleared the first time start shows the license dialog, so the dialog appears at most once
     * per view instance.
     */
    private boolean popupPending = true;
    /**
     * Held while the plugin is started, so concurrent starts of the plugin run one at a time.
     */
    protected final Object lock = new Object();
    /**
     * Set by animationRestartMark about one second after the last accepted result. It is read and
     * cleared by feedbackAnimatorListener.
     */
    private boolean animationRestartPending = false;
    /**
     * Posted by drawVisualFeedback, which removes only this runnable before posting it again.
     */
    private final Runnable animationRestartMark = this::markAnimationRestart;
    private BaseScanViewConfig scanViewConfig;
    private ScanViewPluginConfig scanViewPluginConfig;
    /**
     * Camera-open future from the constructor. initComposite and start read it, and start
     * refreshes the web view only once it is done.
     */
    private ListenableFuture<?> cameraInitFuture;
    /**
     * Plugin-build future from initComposite. While it is non-null, setScanViewPlugin skips its
     * own feedback setup because whenAllComplete will run it instead.
     */
    private ListenableFuture<?> pluginInitFuture;
    private final AttributeSet attributeSet;
    /**
     * Cached thread pool wrapped for Guava so that openCamera and createPlugin return
     * ListenableFutures that whenAllComplete can join.
     */
    final ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
    /**
     * Attached to the feedback holder's animator. Each time that animation ends, it is started
     * again 100 ms later with no start delay, so the cutout animation loops with a short pause.
     */
    final Animator.AnimatorListener repeatAnimatorListener = new Animator.AnimatorListener() {
        private static void startAnimation(final Animator animation) {
            animation.setStartDelay(0);
            animation.start();
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            // postDelayed runs on this view's UI thread, so the restart happens there no matter
            // which thread ended the animation.
            postDelayed(() -> startAnimation(animation), 100);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Replaced by setCropRect and reset to null whenever a new plugin is set.
     */
    public Rect cropRect = null;

    /**
     * Carries out the delayed restart. On a repeat while a restart is pending, it cancels the
     * animator. Cancelling a ValueAnimator also fires onAnimationEnd, and the restart happens
     * there.
     */
    final Animator.AnimatorListener feedbackAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Runs on a normal end and also after the cancel in onAnimationRepeat. The flag is
            // cleared only after restartFeedback, so one pending mark causes exactly one restart.
            if (animationRestartPending) {
                if (feedbackAnimationHolder != null) {
                    // Resets the holder animator's start values before restartFeedback installs a
                    // fresh static drawer.
                    feedbackAnimationHolder.getAnimator().setupStartValues();
                }
                restartFeedback();
                animationRestartPending = false;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (animationRestartPending) {
                // Cancelling, rather than restarting here, sends control to onAnimationEnd, which
                // holds the restart logic.
                feedbackAnimator.cancel();
            }
        }
    };


    /**
     * Delegates to the three-argument constructor with no attributes and style 0.
     */
    public ScanView(Context context) {
        this(context, null, 0);
    }

    /**
     * Delegates to the three-argument constructor with style 0.
     */
    public ScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Redraws the feedback view on every animator frame whose value is below 2. For example, 1.999
     * triggers invalidate(), while the final value 2.0 does not.
     */
    private static void invalidateFeedbackView(AnylineFeedbackView feedbackView, ValueAnimator animation) {
        if (Float.compare((Float) animation.getAnimatedValue(), 2) < 0) {
            feedbackView.invalidate();
        }
    }

    /**
     * Creates the blink overlay before the edit-mode check, so layout previews still get a valid
     * child. The camera is then opened synchronously from the caller's view of things.
     */
    public ScanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(2));
        mContext = context;
        attributeSet = attrs;
        // The attribute set is kept so setupFeedbackViews can create the feedback view with the
        // same attributes.
        blinkView = new View(getContext());
        blinkView.setVisibility(View.INVISIBLE);
        blinkView.setBackgroundColor(Color.WHITE);
        addView(blinkView);

        // editor prevention
        if (isInEditMode()) {
            // In layout previews the constructor stops here, so the camera, camera listener and
            // brightness helper are never set up.
            return;
        }

        // The controller listener is registered before the camera opens, so the callback is in
        // place for the open that follows.
        setupCameraController(context);
        setupBrightnessHelper();
        // get() blocks the constructing thread until openCameraInBackground returns. Failures are
        // only printed, and the future stays stored for initComposite and start.
        cameraInitFuture = executor.submit(this::openCamera);
        try {
            cameraInitFuture.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the inherited open call as a value-returning task so it can be submitted to the
     * executor.
     */
    private boolean openCamera() {
        return openCameraInBackground();
    }

    /**
     * Must run after the parent has been laid out, because it copies the parent's width and
     * height. That is why setupFeedbackViews reaches it through post.
     */
    private void layoutFeedbackView() {
        int parentWidth = ((View) getParent()).getWidth();
        int parentHeight = ((View) getParent()).getHeight();
        if (feedbackView != null) {
            feedbackView.layout(0, 0, parentWidth, parentHeight);
            feedbackView.setLayoutParams(new ViewGroup.LayoutParams(parentWidth, parentHeight));

            // restartFeedback clears the cutouts again and adds a new drawer, so the drawer added
            // here is replaced by one built with the current animation holder.
            feedbackView.clearCutouts();
            feedbackView.addCutout(cutoutFeedbackDrawer);
            restartFeedback();
            // Recomputes the cutout geometry and the watermark for the new size. This dereferences
            // scanViewPlugin.
            onCutoutChanged(scanViewPlugin.getCutoutRect());
            // The feedback view is added only if no child of its type exists yet, so repeated
            // layout passes do not add it twice.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof AnylineFeedbackView) {
                    return;
                }
            }
            addView(feedbackView);
            // Keeps the watermark drawn above the newly added feedback view.
            View waterView = getWaterMarkView();
            if (waterView != null) {
                waterView.bringToFront();
            }
        }
    }

    /**
     * Posted once from createWebView when the web view is first made. It sizes the web view to the
     * parent and adds it as a child.
     */
    private void layoutWebView() {
        int parentWidth = ((View) getParent()).getWidth();
        int parentHeight = ((View) getParent()).getHeight();

        if (webView != null) {
            webView.layout(0, 0, parentWidth, parentHeight);
            webView.setLayoutParams(new ViewGroup.LayoutParams(parentWidth, parentHeight));
            addView(webView);
        }
    }

    /**
     * On the first call this only creates the feedback view. On later calls it reuses that view
     * and re-registers the existing drawer before everything else is rebuilt.
     */
    private void setupFeedbackViews() {
        if (feedbackView != null) {
            feedbackView.clearCutouts();
            feedbackView.addCutout(cutoutFeedbackDrawer);
            onCutoutChanged(scanViewPlugin.getCutoutRect());
        } else {
            feedbackView = new AnylineFeedbackView(mContext, attributeSet);
        }
        // The drawer is built before the next line replaces the holder, so it receives whatever
        // holder the field held before this call.
        cutoutFeedbackDrawer = new CutoutFeedbackDrawer(feedbackView, feedbackAnimationHolder, scanViewPluginConfig.getCutoutConfig());
        feedbackAnimationHolder = new FeedbackAnimationHolder(feedbackView);
        // Makes the static cutout animation loop through repeatAnimatorListener.
        feedbackAnimationHolder.getAnimator().addListener(repeatAnimatorListener);

        feedbackAnimator = createFeedbackAnimator(feedbackView);
        // The result animator repeats forever. Only the listener's cancel on a pending restart
        // stops it.
        feedbackAnimator.setRepeatCount(ValueAnimator.INFINITE);
        feedbackAnimator.addListener(feedbackAnimatorListener);
        // Layout is posted so that it runs after the parent has dimensions.
        post(this::layoutFeedbackView);
    }


    /**
     * Used for the non-animated cutout styles. The name and context come from this view.
     */
    private void setupWebView() {
        createWebView(getContext());
    }

    /**
     * Returns the first WaterMarkView child, or null if there is none.
     */
    private WaterMarkView getWaterMarkView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof WaterMarkView) {
                return (WaterMarkView) getChildAt(i);
            }
        }
        return null;
    }

    /**
     * If the web view already exists, this only pushes the current cutout to it. Otherwise it
     * creates a transparent, software-layer web view and posts its layout.
     */
    private void createWebView(Context context) {
        if (webView != null) {
            onCutoutChanged(scanViewPlugin.getCutoutRect());
        } else {
            webView = new AnylineWebView(context);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Once the page has loaded, this resends the cutout. onCutoutChanged then
                    // posts initWebViewConfig, so the page receives the plugin config after it is
                    // ready.
                    onCutoutChanged(scanViewPlugin.getCutoutRect());
                }
            });
            post(ScanView.this::layoutWebView);
        }
    }

    /**
     * Each animation frame calls invalidateFeedbackView, which makes the feedback view redraw
     * while the value is below 2.
     */
    private ValueAnimator createFeedbackAnimator(final AnylineFeedbackView feedbackView) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 2.0f);
        animator.setDuration(2500);
        animator.addUpdateListener(animation -> {
            invalidateFeedbackView(feedbackView, animation);
        });
        return animator;
    }

    private void hideBlinkView() {
        blinkView.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the plugin's configured start delay and plugin id to the web view. delayScanTime posts
     * it so that it runs on the UI thread.
     */
    private void applyScanDelay() {
        webView.setScanDelayTime(scanViewPlugin.getScanViewPluginConfig().getDelayStartScanTime(), scanViewPlugin.getId());
    }

    /**
     * Flags the feedback animation restart
     */
    private void markAnimationRestart() {
        // Invoked through animationRestartMark. It only sets the flag, and the animator listener
        // does the actual restart.
        animationRestartPending = true;
    }

    /**
     * This initializes the view after the camera and the plugin are initialised.
     */
    private void postFeedbackSetup() {
        // Runs on whichever thread completed the last init future, or directly from
        // setScanViewPlugin. Both branches post their work so view creation happens on the UI
        // thread. Nothing is set up while cameraController is null.
        if (cameraController != null) {
            if (scanViewPluginConfig.getCutoutConfig().getStyle() == CutoutConfig.CutoutStyle.ANIMATED_RECT ||
                    scanViewPluginConfig.getCutoutConfig().getStyle() == CutoutConfig.CutoutStyle.ANIMATED_CIRCLE) {
                post(this::setupFeedbackViews);
            } else {
                post(this::setupWebView);
            }
        }
    }

    /**
     * Starts the brightness helper and then the scan view plugin.
     */
    private void startBrightnessAndPlugin() {
        // The brightness helper is started before the plugin. The plugin start runs under lock,
        // and any RuntimeException from it is rethrown wrapped in a new RuntimeException.
        if (brightnessHelper != null) {
            brightnessHelper.start(getContext());
        }
        synchronized (lock) {
            if (scanViewPlugin != null) {
                try {
                    scanViewPlugin.start();
                } catch (RuntimeException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Update the position of the water mark. And add it on view, if it is not added already
     */
    private void updateWatermark() {
        // Does nothing unless the license check asks for a watermark. Otherwise it replaces any
        // existing watermark child with a new one each time, so exactly one remains.
        if (LicenseCheck.getInstance().showWatermark()) { //ignore if no watermark needs to be shown
            CutoutRect rect = scanViewPlugin.getCutoutRect();
            if (rect != null && rect.rectOnSurface != null) {

                WaterMarkView waterMarkView = getWaterMarkView();
                if (waterMarkView != null) {
                    removeView(waterMarkView);
                }

                waterMarkView = new WaterMarkView(getContext());
                addView(waterMarkView);

                // The bounds are narrowed horizontally and widened vertically by the stroke width,
                // with the dp value used as is. For example, a cutout of 100..500 x 200..400 with
                // stroke 4 gives 104..496 x 196..404.
                RectF rectF = new RectF(rect.rectOnSurface);
                int strokeWidth = scanViewPluginConfig.getCutoutConfig().getStrokeWidthInDp();
                rectF.inset(strokeWidth, -strokeWidth);
                waterMarkView.setWatermarkBounds(rectF);
            }
        }
    }

    /**
     * Forwards to the brightness helper. In layout previews the helper is never created.
     */
    public void calculateBrightnessCount(double avgBrightness) {
        brightnessHelper.calculateBrightnessCount(avgBrightness);
    }

    /**
     * Applies the delay only when it is a real, non-zero number and a web view exists. The web
     * view update is posted to the UI thread, while the plugin is notified right away.
     */
    @Override
    public void delayScanTime() {
        double scanDelayTime = scanViewPlugin.getScanViewPluginConfig().getDelayStartScanTime();
        if (!Double.isNaN(scanDelayTime) && scanDelayTime != 0 && webView != null) {
            this.post(this::applyScanDelay);
            scanViewPlugin.setDelayScanTime();
        }
    }

    /**
     * Forwards a document contour to the web view together with the plugin id. Without a web view
     * the contour is dropped.
     */
    public void drawShape(List<PointF> contourList) {
        if (webView != null) {
            webView.drawDocument(contourList, scanViewPlugin.getId());
        }
    }

    /**
     * Takes two paths. With an animated cutout style and an existing feedback view, it never draws
     * shapes: it only drives the cutout animation and returns. Otherwise, or if the feedback view
     * does not exist yet, it finds the plugin whose id matches and converts the result for
     * drawing.
     */
    @Override
    public void drawVisualFeedback(Object result, String id) {

        // for the animated cutout styles, restart the cutout animation
        if (scanViewPluginConfig.getCutoutConfig().getStyle() == CutoutConfig.CutoutStyle.ANIMATED_RECT ||
                scanViewPluginConfig.getCutoutConfig().getStyle() == CutoutConfig.CutoutStyle.ANIMATED_CIRCLE) {
            if (feedbackView != null) {

                // Removes the static looping cutout once results arrive, so only the result-driven
                // animation remains.
                if (feedbackView.getCutoutList().contains(cutoutFeedbackDrawer)) {
                    feedbackView.clearCutouts();
                }

                // Only contour, seven-segment, Rect and JSON string results restart the animation.
                // Any other type is ignored.
                if (!(result instanceof Vector_Contour) &&
                        !(result instanceof Vector_SevenSegmentContour) &&
                        !(result instanceof Rect) &&
                        !(result instanceof String)) {
                    return;
                }

                // A missing feedback config or the RECT feedback style returns without animating.
                // Every other style swaps in a CutoutFeedbackAnimation.
                if (scanViewPlugin.getScanViewPluginConfig().getVisualFeedbackConfig() != null &&
                        scanViewPlugin.getScanViewPluginConfig().getVisualFeedbackConfig().getFeedbackStyle() != VisualFeedbackConfig.FeedbackStyle.RECT) {
                    // if drawer not added to cutout list, remove all views from cutout list
                    // create new drawer and add to cutout list
                    if (!feedbackView.getCutoutList().contains(cutoutFeedbackAnimation)) {
                        feedbackView.clearCutouts();
                        cutoutFeedbackAnimation = new CutoutFeedbackAnimation(
                                feedbackView,
                                scanViewPluginConfig.getCutoutConfig(),
                                feedbackAnimator
                        );
                        feedbackAnimator.start();
                        feedbackView.addCutout(cutoutFeedbackAnimation);
                    }

                    // getHandler is null while the view is detached, and then no earlier mark can
                    // be removed.
                    Handler handler = getHandler();
                    if (handler != null) {
                        // Removes only earlier restart marks. This debounces results, so the
                        // restart fires 1 s after the last one.
                        handler.removeCallbacks(animationRestartMark);
                    }
                    postDelayed(animationRestartMark, 1000L);
                    return;
                } else {
                    return;
                }
            }
        }

        // Draw the Detected Contours
        for (AbstractScanViewPlugin plugin : scanViewPlugin.getAllScanViewPlugins()) {
            if (plugin.getId().equals(id)) {
                if (plugin.getCutoutRect() == null) {
                    continue;
                }

                if (plugin.getScanViewPluginConfig().getVisualFeedbackConfig() == null) {
                    continue;
                }

                // Contour results are not drawn in the RECT style. return ends the whole method,
                // not just the current plugin.
                if (result instanceof Vector_Contour) {// draw open cv contours
                    if (plugin.getScanViewPluginConfig().getVisualFeedbackConfig().getFeedbackStyle() == VisualFeedbackConfig.FeedbackStyle.RECT) {
                        return;
                    }
                    drawPluginFeedback(result, id, null, plugin);
                } else if (result instanceof Vector_SevenSegmentContour) {
                    if (plugin.getScanViewPluginConfig().getVisualFeedbackConfig().getFeedbackStyle() == VisualFeedbackConfig.FeedbackStyle.RECT) {
                        return;
                    }
                    drawPluginFeedback(result, id, null, plugin);
                } else if ((result instanceof Rect && plugin.getScanViewPluginConfig().getVisualFeedbackConfig().getFeedbackStyle() == VisualFeedbackConfig.FeedbackStyle.RECT) || result instanceof Square || result instanceof List) {
                    List<Point> outline = ScanViewUtil.objectToOutline(result);
                    drawPluginFeedback(result, id, outline, plugin);
                } else if (result instanceof String) {
                    try {
                        String cardResult = result.toString();
                        JSONObject cardObject = new JSONObject(cardResult);
                        JSONObject visualization = cardObject.getJSONObject("visualization");
                        if (scanViewPluginConfig.getVisualFeedbackConfig().getFeedbackStyle() == VisualFeedbackConfig.FeedbackStyle.CONTOUR_RECT ||
                                scanViewPluginConfig.getVisualFeedbackConfig().getFeedbackStyle() == VisualFeedbackConfig.FeedbackStyle.CONTOUR_POINT ||
                                scanViewPluginConfig.getVisualFeedbackConfig().getFeedbackStyle() == VisualFeedbackConfig.FeedbackStyle.CONTOUR_UNDERLINE) {
                            // Each entry in "contours" is a short integer array passed in order to
                            // the Rect constructor. For example, [10, 20, 30, 5] becomes Rect(10,
                            // 20, 30, 5).
                            JSONArray contoursArray = visualization.getJSONArray("contours");

                            ArrayList<Contour> contours = new ArrayList<>();

                            if (contoursArray != null) {
                                for (int i = 0; i < contoursArray.length(); i++) {

                                    // Entries with fewer than four numbers leave the rest as 0.
                                    // Entries with more than four throw
                                    // ArrayIndexOutOfBoundsException, which is not caught here.
                                    int[] pointsArray = new int[4];

                                    for (int j = 0; j < contoursArray.getJSONArray(i).length(); j++) {
                                        // The cast requires JSON integers. A value such as 1.5
                                        // would throw ClassCastException.
                                        pointsArray[j] = (Integer) contoursArray.getJSONArray(i).get(j);
                                    }

                                    Rect rect = new Rect(pointsArray[0], pointsArray[1], pointsArray[2], pointsArray[3]);
                                    contours.add(new Contour(rect));
                                }

                                drawPluginFeedback(new Vector_Contour(contours), id, null, plugin);
                            }
                        } else if (scanViewPluginConfig.getVisualFeedbackConfig().getFeedbackStyle() == VisualFeedbackConfig.FeedbackStyle.RECT) {
                            // In the RECT style, a single "textRect" array of four integers
                            // becomes one Rect and is drawn as its outline.
                            JSONArray textRectArray = visualization.getJSONArray("textRect");
                            int[] pointsArray = new int[4];

                            for (int i = 0; i < textRectArray.length(); i++) {
                                pointsArray[i] = (int) textRectArray.get(i);
                            }

                            Rect textRect = new Rect(pointsArray[0], pointsArray[1], pointsArray[2], pointsArray[3]);
                            List<Point> outline = ScanViewUtil.objectToOutline(textRect);
                            drawPluginFeedback(textRect, id, outline, plugin);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Defers drawing to the UI thread with post, so the web view is only touched there.
     */
    private void drawPluginFeedback(Object result, String id, List<Point> closestContourPoints, final AbstractScanViewPlugin plugin) {
        post(() -> {
            drawFeedbackOnWebView(result, plugin, id, closestContourPoints);
        });
    }

    /**
     * Chooses the web view call by result type. Contours carry the plugin and view scales plus the
     * cutout crop offsets. Rect and Square use getScale, while List uses getScaleWidth. Only the
     * seven-segment branch checks webView, so the other branches need it to be set.
     */
    private void drawFeedbackOnWebView(Object result, AbstractScanViewPlugin plugin, String id, List closestContourPoints) {
        if (result instanceof Vector_Contour) {// draw open cv contours
            webView.updateContours(result,
                    plugin.getScanViewPluginConfig().getScale(),
                    getScale(),
                    id,
                    null,
                    plugin.getCutoutRect().getCutoutCropOffsetOnViewX(),
                    plugin.getCutoutRect().getCutoutCropOffsetOnViewY(),
                    plugin.getCutoutRect().rectOnVisibleView
            );
        } else if (result instanceof Vector_SevenSegmentContour) {
            if (webView != null) {
                webView.updateContours(result,
                        plugin.getScanViewPluginConfig().getScale(),
                        getScale(),
                        id,
                        null,
                        plugin.getCutoutRect().getCutoutCropOffsetOnViewX(),
                        plugin.getCutoutRect().getCutoutCropOffsetOnViewY(),
                        plugin.getCutoutRect().rectOnVisibleView
                );
            }
        } else if (result instanceof Rect || result instanceof Square) {
            webView.drawFeedback(ScanViewUtil.openCvPointListToPointFList(closestContourPoints),
                    plugin.getScanViewPluginConfig().getReportedCropRect(),
                    getScale(),
                    plugin.getScanViewPluginConfig().getScale(),
                    null,
                    id,
                    plugin.getCutoutRect().getCutoutCropOffsetOnViewX(),
                    plugin.getCutoutRect().getCutoutCropOffsetOnViewY(),
                    plugin.getScanViewPluginConfig().getVisualFeedbackConfig().getFeedbackStyle(),
                    plugin.getCutoutRect().rectOnVisibleView
            );
        } else if (result instanceof List) {
            webView.drawFeedback(ScanViewUtil.openCvPointListToPointFList(closestContourPoints),
                    plugin.getScanViewPluginConfig().getReportedCropRect(),
                    getScaleWidth(),
                    plugin.getScanViewPluginConfig().getScale(),
                    null,
                    id,
                    plugin.getCutoutRect().getCutoutCropOffsetOnViewX(),
                    plugin.getCutoutRect().getCutoutCropOffsetOnViewY(),
                    plugin.getScanViewPluginConfig().getVisualFeedbackConfig().getFeedbackStyle(),
                    plugin.getCutoutRect().rectOnVisibleView
            );
        }
    }

    /**
     * Reads the brightness helper's current feedback. The helper must exist, which is not the case
     * in layout previews.
     */
    public BrightnessHelper.BrightnessFeedback getBrightnessFeedBack() {
        return brightnessHelper.getBrightnessFeedback();
    }

    public FlashView getFlashView() {
        return flashView;
    }

    /**
     * The inherited camera view serves as the image provider for plugins.
     */
    public ImageProvider getImageProvider() {
        return getCameraView();
    }

    public AbstractBaseScanViewPlugin<?> getScanViewPlugin() {
        return scanViewPlugin;
    }

    public ScanViewPluginConfig getScanViewPluginConfig() {
        return scanViewPluginConfig;
    }

    /**
     * Loads a JSON config by asset name and builds from it. A RuntimeException is logged and
     * rethrown unchanged. An IOException is wrapped, and any other exception is only printed,
     * which leaves the view without a plugin.
     */
    public void init(String name) {
        JSONObject assetJson;
        try {
            assetJson = AssetUtil.getAnylineAssetsJson(getContext(), name);
            initComposite(assetJson);
        } catch (RuntimeException e) {
            Log.d(ScanView.class.getName(), "Invalid JSON File" + e.getMessage());
            throw e;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the asset variant, a RuntimeException is wrapped once more. Checked exceptions are
     * printed and swallowed.
     */
    public void init(JSONObject json) {
        try {
            initComposite(json);
        } catch (RuntimeException e) {
            Log.d(ScanView.class.getName(), "Invalid JSON File" + e.getMessage());
            throw new RuntimeException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands config loading to TrainerUtils together with the result handler; this method does not
     * call initComposite itself. Its checked exceptions are only printed.
     */
    public void initAsync(ProjectContext context, TrainerUtils.ViewConfigResultHandler resultHandler) {
        try {
            TrainerUtils.getViewConfigJsonAsync(context, resultHandler);
        } catch (AssetException | InterruptedException | ExecutionException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread until the plugin is built; a failure to build it is rethrown. If
     * the parser returns null, only its static plugin config is kept. Feedback setup runs on
     * whichever thread completes the last of the two futures; postFeedbackSetup posts to the UI
     * thread itself.
     */
    public void initComposite(JSONObject json) {
        scanViewConfig = new BaseScanViewConfig(getContext(), json);
        // Camera and flash settings are applied before the plugin exists, so setScanViewPlugin can
        // already adjust the flash exposure.
        setScanViewConfig(scanViewConfig);
        pluginInitFuture = executor.submit(() -> createPlugin(json));
        try {
            Object plugin = pluginInitFuture.get();
            if (plugin != null) {
                // pluginInitFuture is already set at this point, so setScanViewPlugin skips its
                // own postFeedbackSetup and whenAllComplete runs it instead.
                setScanViewPlugin((AbstractBaseScanViewPlugin<?>) plugin);
            } else {
                scanViewPluginConfig = JsonParser.scanViewPluginConfig;
            }
        } catch (ExecutionException e) {
            // The cause is unwrapped, so callers see the parser's failure rather than the
            // ExecutionException.
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // whenAllComplete fires even when one future failed or was cancelled, so feedback setup is
        // attempted regardless.
        Futures.whenAllComplete(cameraInitFuture, pluginInitFuture).run(ScanView.this::postFeedbackSetup, MoreExecutors.directExecutor());
    }

    /**
     * Builds the plugin on the executor from the config JSON, using this view's context.
     */
    private AbstractBaseScanViewPlugin createPlugin(JSONObject json) throws Exception {
        return JsonParser.init(json, getContext());
    }

    /**
     * Reopens the camera in the background at the request of the document plugin.
     */
    @Override
    public void notifyCamera() {
        getCameraView().openCameraInBackground();
    }

    @Override
    public void notifyDrawDocumentFeedback(List<PointF> contourList) {
        drawShape(contourList);
    }

    /**
     * Crops the high-resolution capture to the visible cutout. It passes the cutout's top, left,
     * right and bottom plus this view's size, and takes the full image when no cutout is known.
     */
    @Override
    public void notifyTakeHighPictureResolution(CombinedImageProvider mCombinedImageProvider) {
        CutoutRect cutoutRect = scanViewPlugin.getCutoutRect();
        if (cutoutRect != null && cutoutRect.rectOnVisibleView != null) {
            mCombinedImageProvider.takeHighResolutionImage(
                    cutoutRect.rectOnVisibleView.top,
                    cutoutRect.rectOnVisibleView.left,
                    cutoutRect.rectOnVisibleView.right,
                    cutoutRect.rectOnVisibleView.bottom,
                    getWidth(),
                    getHeight());
        } else {
            mCombinedImageProvider.takeHighResolutionImage();
        }
    }

    /**
     * Ignored when there is no flash button. Brightness values other than too bright and too dark
     * leave the flash as it is.
     */
    private void onBrightnessFeedback(BrightnessHelper.BrightnessFeedback brightnessFeedback) {
        if (flashView == null) {
            return;
        }
        // too bright switches the flash off, too dark on
        switch (brightnessFeedback) {
            case TOO_BRIGHT:
                flashView.setFlashOnIfAuto(false);
                break;
            case TOO_DARK:
                flashView.setFlashOnIfAuto(true);
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes the cutout geometry first, then the watermark that depends on it. The web view
     * config is then posted so that it reads the updated cutout on the UI thread.
     */
    @Override
    public void onCutoutChanged(CutoutRect cutoutRect) {
        updateCutoutView();
        updateWatermark();
        post(this::initWebViewConfig);
    }

    /**
     * Sends the whole plugin and its scan delay to the web view. Without a web view nothing
     * happens.
     */
    private void initWebViewConfig() {
        if (webView != null) {
            webView.initConfig(scanViewPlugin);
            webView.setScanDelayTime(scanViewPlugin.getScanViewPluginConfig().getDelayStartScanTime(), scanViewPlugin.getId());
        }
    }

    /**
     * The web view toggles the cutout for the given id. The feedback view instead clears all its
     * cutouts, whatever the visible flag says.
     */
    @Override
    public void onCutoutVisibility(String id, boolean visible) {
        // re-add the watermark when the cutout visibility changes
        updateWatermark();

        if (webView != null) {
            webView.updateCutouts(id, visible);
        } else if (feedbackView != null) {
            feedbackView.clearCutouts();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the last child is checked. The watermark is laid out when it was the child added
        // most recently, as updateWatermark does.
        View watermarkView = getChildAt(getChildCount() - 1);
        if (watermarkView instanceof WaterMarkView) {
            watermarkView.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
        }
        // The flash button gets this view's full layout bounds.
        if (flashView != null) {
            flashView.layout(left, top, right, bottom);
        }
    }

    /**
     * The flash button and watermark are measured with this view's own measure specs, so they can
     * fill it.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (flashView != null) {
            flashView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        View watermarkView = getWaterMarkView();
        if (watermarkView != null) {
            watermarkView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling, including any zoom gestures, is left to the camera view.
        return super.onTouchEvent(event);
    }

    /**
     * Allows to override the count of positive brightness results necessary to switch the flash off/on.
     */
    protected void setCountsForAutoFlash(int switchOff, int probablySwitchOff,
                                         int probablySwitchOn, int switchOn) {
        // Forwards the four switching thresholds to the brightness helper, which must already
        // exist.
        brightnessHelper.setCountsForAutoFlash(switchOff, probablySwitchOff, probablySwitchOn, switchOn);
    }

    /**
     * set the cropRect for top,left,right,bottom of bitmap.
     */
    public void setCropRect(Rect rect) {
        // Replaces the public crop rectangle. Setting a new plugin resets it to null.
        cropRect = rect;
    }

    /**
     * Allows to override the levels used to decide whether the flash should be switched off/on
     *
     * @param highAvgBrightness      pro-actively turn light off
     * @param lowAvgBrightness       pro-actively turn light on
     * @param highBrightnessPicture  pro-actively turn light off by identifying an over exposed picture
     * @param veryLowBrightness      pro-actively turn light on by identifying a very low exposed picture
     */
    protected void setLevelsForAutoFlash(final int highAvgBrightness, final int lowAvgBrightness,
                                         final int highBrightnessPicture, final int veryLowBrightness) {
        // Forwards the four brightness levels to the brightness helper, which must already exist.
        brightnessHelper.setLevelsForAutoFlash(highAvgBrightness, lowAvgBrightness, highBrightnessPicture, veryLowBrightness);
    }

    /**
     * Initializes the scan view from a json config file in the assets.
     *
     * @param jsonFileName the defined json config file for the scanning process
     */
    public void setScanConfig(String jsonFileName) {

        try {
            init(jsonFileName);
        } catch (RuntimeException e) {
           // Wraps again whatever init rethrows, so callers always get a RuntimeException whose
           // cause is the original.
           throw new RuntimeException(e);
        }
    }

    /**
     * Initializes the scan view from a json config.
     *
     * @param json the json config for the scanning process
     */
    public void setScanConfig(JSONObject json) {
        try {
            init(json);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Applies the camera and flash settings of the given scan view config.
     *
     * @param config the scan view config
     */
    public void setScanViewConfig(BaseScanViewConfig config) {
        // Copies the preferred preview and picture sizes, zoom, focal length and lens facings into
        // the camera config. The flash button is then created, kept or removed according to the
        // flash mode.
        scanViewConfig = config;
        ScanViewCameraConfig scanViewCameraConfig = config.getScanViewCameraConfig();
        CameraConfig cameraConfig = getPreferredCameraConfig();
        cameraConfig.setPreviewSize(new CameraSize(scanViewCameraConfig.getPreferredPreviewWidth(),
                scanViewCameraConfig.getPreferredPreviewHeight()));
        cameraConfig.setHighResolutionPictureSize(new CameraSize(scanViewCameraConfig.getPreferredPictureWidth(),
                scanViewCameraConfig.getPreferredPictureHeight()));
        cameraConfig.setZoomGestureEnabled(scanViewCameraConfig.isZoomGestureEnabled());
        cameraConfig.setZoomRatio(scanViewCameraConfig.getZoomRatio());
        cameraConfig.setMaxZoomRatio(scanViewCameraConfig.getMaxZoomRatio());
        cameraConfig.setFocalLength(scanViewCameraConfig.getFocalLength());
        cameraConfig.setMaxFocalLength(scanViewCameraConfig.getMaxFocalLength());
        cameraConfig.setLensFacing(scanViewCameraConfig.getDefaultLensFacing());
        cameraConfig.setFallbackLensFacings(scanViewCameraConfig.getFallbackLensFacings());
        getCameraView().setPreferredCameraConfig(cameraConfig);
        if (scanViewConfig != null) {
            FlashViewConfig flashConfig = scanViewConfig.getFlashViewConfig();
            if (flashConfig.getMode() != FlashViewConfig.FlashMode.NONE) {
                // The flash button is created once and starts hidden. bringChildToFront and a
                // raised Z keep it above the preview, cutout and watermark.
                if (flashView == null) {
                    flashView = new FlashView(getContext(), flashConfig);
                    flashView.setVisibility(View.INVISIBLE);
                    addView(flashView);
                    bringChildToFront(flashView);
                    flashView.setTranslationZ(3);
                    // the camera opened in the constructor, before this button existed
                    flashView.setCameraController(cameraController);
                }
                // Runs on every call, so switching a config between AUTO and another mode updates
                // an existing button.
                flashView.setAutoModeEnabled(flashConfig.getMode() == FlashViewConfig.FlashMode.AUTO);
            } else if (flashView != null) {
                removeView(flashView);
                flashView = null;
            }
        }

    }

    /**
     * Order matters: the plugin config must be adopted before the listeners and flash tweaks read
     * it. The flash exposure tweaks apply only if setScanViewConfig already created a flash
     * button.
     */
    public void setScanViewPlugin(AbstractBaseScanViewPlugin<?> plugin) {
        cropRect = null;
        scanViewPlugin = plugin;
        scanViewPluginConfig = scanViewPlugin.getScanViewPluginConfig();
        scanViewPlugin.setCancelOnResult(scanViewPluginConfig.isCancelOnResult());
        scanViewPlugin.addUIConfigChangedListener(this);
        scanViewPlugin.setImageProvider(this);
        scanViewPlugin.setupListenersForScanView();

        // License plate plugins push the exposure to its minimum. OCR plugins with a TIN config
        // use the black-on-black exposure setting.
        if (scanViewPlugin instanceof LicensePlateScanViewPlugin && flashView != null) {
            flashView.setExposureToMinimum();
        } else if (scanViewPlugin instanceof OcrScanViewPlugin) {
            if (((OcrScanViewPlugin) scanViewPlugin).getAnylineOcrConfig() instanceof AnylineTINConfig && flashView != null) {
                flashView.setExposureForBlackOnBlack();
            }
        }

        // Only document plugins report contours, camera reopen requests and high-resolution
        // capture requests back to this view.
        if (scanViewPlugin instanceof DocumentScanViewPlugin) {
            ((DocumentScanViewPlugin) scanViewPlugin).setDocumentNotifierListener(this);
        }
        // Covers a plugin set directly rather than through initComposite: feedback setup runs at
        // once if no drawing surface exists yet.
        if (webView == null && feedbackView == null && scanViewPluginConfig != null && pluginInitFuture == null) {
            postFeedbackSetup();
        }
    }

    protected void setupBrightnessHelper() {
        // Brightness results go to onBrightnessFeedback, which switches the flash.
        this.brightnessHelper = new BrightnessHelper(feedback -> {
            onBrightnessFeedback(feedback);
        });
    }

    /**
     * Callback for the license dialog's first button. It starts the brightness helper and the
     * plugin, which start held back while the dialog was shown.
     */
    private void resumeAfterPopup(DialogInterface dialog, int which) {
        startBrightnessAndPlugin();
    }

    protected void setupCameraController(Context context) {
        // When the controller calls back, the camera features are reported and the flash button
        // receives the controller.
        cameraController.setCameraControllerListener(() -> {
            reportCameraFeatures2(context);

        });
    }

    /**
     * Reports only when the reporting service asks for it. The Camera2 path reports all cameras
     * and falls back to the selected camera's features on any exception. The flash button gets the
     * controller in every case.
     */
    private void reportCameraFeatures2(Context context) {

        if (ReportingService.getInstance(context).isCameraFeatureReportingRequired()) {
            // we need to determine and report the camera features
            if (cameraController instanceof CameraController2) {
                try {
                    ReportingService.getInstance(context).reportCameraFeatures(CameraFeatures2.getForAllCameras(context));
                } catch (Exception ex) {
                    // report the camera features of the selected camera as a fallback (the "old" way).
                    ReportingService.getInstance(context).reportCameraFeatures(cameraController.getCameraFeatures());
                }

            } else {
                // report the camera features of the selected camera (the "old" way).
                ReportingService reportingService = ReportingService.getInstance(context);
                if (reportingService != null) {
                    reportingService.reportCameraFeatures(cameraController.getCameraFeatures());
                }
            }
        }
        if (flashView != null) {
            flashView.setCameraController(cameraController);
        }
    }

    /**
     * Callback for the dialog's second button. It opens the pricing page without starting the
     * plugin.
     */
    private void showPricingPage(DialogInterface dialog, int which) {
        LicenseExpirationHelper.showPricingPage(getContext());
    }

    /**
     * Refreshes the feedback surface before starting: the feedback view is restarted, or the web
     * view is refreshed once the camera future is done. It throws when no plugin has been set.
     */
    public void start() {
        if (feedbackView != null) {
            restartFeedback();
        } else if (webView != null && scanViewPlugin != null && cameraInitFuture != null && cameraInitFuture.isDone()) {
            onCutoutChanged(scanViewPlugin.getCutoutRect());
        }
        if (scanViewPlugin != null) {
            // popupPending is cleared before the dialog opens, so a later start goes straight to
            // startBrightnessAndPlugin. While the dialog is shown the plugin is not started here.
            if (LicenseCheck.getInstance().showPopup() && popupPending) {
                popupPending = false;
                LicenseExpirationHelper.showExpirationDialog(getContext(), this::resumeAfterPopup,
                        (dialog, which) -> showPricingPage(dialog, which));
            } else {
                startBrightnessAndPlugin();
            }
        } else {
            if (scanViewPlugin == null) {
                throw new RuntimeException("Plugin was not initialized");
            } else {
                AnylineException anylineException = new LicenseException(exception_error_codes.LicenseNotInitialized.swigValue(), exception_error_codes.LicenseNotInitialized.toString());
                throw new RuntimeException(anylineException.reason());

            }
        }
    }

    /**
     * The overlay is shown, then hidden by a posted task, so it stays visible until the UI thread
     * handles the next queued message.
     */
    public void startBlinkAnimation() {
        blinkView.setVisibility(View.VISIBLE);
        blinkView.post(this::hideBlinkView);
    }

    /**
     * Stops the plugin first and then the brightness helper. It throws when no plugin has been
     * set, and in that case the helper is left running.
     */
    public void stop() {
        if (scanViewPlugin != null) {
            scanViewPlugin.stop();
        } else {
            throw new RuntimeException("Plugin was not initialized");
        }
        if (brightnessHelper != null) {
            brightnessHelper.stop();
        }
    }

    /**
     * Relies on feedbackAnimationHolder being set whenever feedbackView is, which
     * setupFeedbackViews ensures. It replaces all cutouts with a fresh static drawer built with
     * the current holder and cutout config.
     */
    private void restartFeedback() {
        if (feedbackView != null) {
            if (feedbackAnimationHolder.getAnimator().isRunning()) {
                feedbackAnimationHolder.stopAnimation();
            }

            feedbackView.clearCutouts();
            feedbackAnimationHolder.resetAnimation();
            feedbackView.addCutout(new CutoutFeedbackDrawer(feedbackView, feedbackAnimationHolder, scanViewPluginConfig.getCutoutConfig()));
        }
    }

    public void updateCutoutView() {
        // Skips the work while no camera frame size is known.
        if (getFrameHeight() == 0 || getFrameHeight() == 0) {
            return;
        }

        if (scanViewPlugin == null) {
            return;
        }

        int textureViewWidth = getWidth();
        int textureViewHeight = getHeight();
        // All four sizes must be non-zero, because the cutout bounds are computed from the view
        // size, the frame size and the scale.
        if (textureViewWidth == 0 || textureViewHeight == 0 || getFrameWidth() == 0 || getFrameHeight() == 0) {
            return;
        }

        scanViewPlugin.calcCutOutAndImageCropBounds(getContext(), textureViewWidth, textureViewHeight, getFrameWidth(), getFrameHeight(), getScale());
        if (scanViewPlugin != null && scanViewPlugin.getCutoutRect() != null) {
            // the preview crop gravity follows the alignment
            CutoutConfig.CutoutAlignment pluginAlignment = scanViewPlugin.getCutoutRect().getCutoutConfig().getAlignment();
            // Alignment is mapped to a gravity code: TOP gives 1, BOTTOM gives 2, and CENTER,
            // TOP_HALF and BOTTOM_HALF give 0. Any other alignment leaves the previous gravity in
            // place.
            switch (pluginAlignment) {
                case TOP:
                    setPreviewCropGravity(1);
                    break;
                case CENTER:
                case TOP_HALF:
                case BOTTOM_HALF:
                    setPreviewCropGravity(0);
                    break;
                case BOTTOM:
                    setPreviewCropGravity(2);
                    break;
                default:
                    break;
            }

        }

    }
}

/*
 * Each test puts a new ScanView inside a FrameLayout as the content of a set-up Robolectric
 * activity, so the view is attached and laid out, then configures it with init from JSON or an
 * asset name. Whether a plugin runs is read from AnylineWorkerThreadPool.runnables through the
 * static running helper, and idle runs the main looper's queued work; ScanPluginTest uses both as
 * well. The tests cover a first start held behind a popup together with the watermark and flash
 * button, a config from assets, a serial composite handing on to its next child, a plugin that
 * cannot be built, and feedback drawing leaving other posted work in place.
 */
package io.anyline;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import at.nineyards.anyline.core.Vector_Contour;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import io.anyline.plugin.barcode.BarcodeScanViewPlugin;
import io.anyline.plugin.meter.MeterScanViewPlugin;
import io.anyline.view.AbstractScanViewPlugin;
import io.anyline.view.ScanView;
import io.anyline.view.SerialScanViewComposite;
import io.anyline.view.WaterMarkView;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * ScanView from a JSON config, its start/stop, the licence's watermark and expiry popup, the flash
 * button and the serial composite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanViewTest {

    /**
     * One activity per test instance, created, started and resumed before any view is added.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private ScanView scanView() {
        ScanView view = new ScanView(activity);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view);
        // As content the view gets a width and height, which the flash taps depend on.
        activity.setContentView(parent);
        return view;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean running(String pluginId) {
        AnylineWorkerRunnable worker = AnylineWorkerThreadPool.runnables.get(pluginId);
        // An id without a worker counts as not running, just like a stopped worker.
        return worker != null && !worker.stopped;
    }

    private void tap(ScanView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void scanViewFromJsonStartsBehindTheExpiryPopupWithWatermarkAndFlash() throws Exception {
        ScanView view = scanView();
        // Manual flash mode puts a flash button on the view.
        view.init(new JSONObject("{flash:{mode:'manual'},"
                + "viewPlugin:{plugin:{id:'sv1',meterPlugin:{scanMode:'DIGITAL_METER'}}}}"));
        idle();
        assertTrue(view.getScanViewPlugin() instanceof MeterScanViewPlugin);

        // The first start shows a popup and leaves the worker stopped until its positive button is
        // clicked.
        view.start();
        idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertFalse(running("sv1"));
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(running("sv1"));
        // The watermark is found among the view's children, and it must be shown.
        WaterMarkView watermark = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof WaterMarkView) {
                watermark = (WaterMarkView) view.getChildAt(i);
            }
        }
        assertTrue(watermark != null && watermark.isShown());

        // the flash button in the bottom right corner (48 dp at 16 dp from the edges) switches the torch
        float dp = activity.getResources().getDisplayMetrics().density;
        // 40 dp in from the right and bottom edges falls inside a 48 dp button placed 16 dp from
        // them, which covers 16 to 64 dp.
        tap(view, view.getWidth() - 40 * dp, view.getHeight() - 40 * dp);
        assertTrue(view.getCameraController().isTorchOn());
        tap(view, view.getWidth() - 40 * dp, view.getHeight() - 40 * dp);
        assertFalse(view.getCameraController().isTorchOn());

        view.stop();
        assertFalse(AnylineWorkerThreadPool.runnables.containsKey("sv1"));
        ShadowAlertDialog.reset();
        // A second start on the same view shows no popup and runs the worker at once.
        view.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(running("sv1"));
        view.stop();
    }

    @Test
    public void scanViewFromAssetName() {
        ScanView view = scanView();
        // An asset name loads the config from the app's assets; the id barcode and cancelOnResult
        // come from that file.
        view.init("barcode_view_config.json");
        AbstractScanViewPlugin plugin = (AbstractScanViewPlugin) view.getScanViewPlugin();
        assertTrue(plugin instanceof BarcodeScanViewPlugin);
        assertEquals("barcode", plugin.getId());
        assertTrue(plugin.getCancelOnResult());
    }

    @Test
    public void serialCompositeRunsItsChildrenOneAfterTheOther() throws Exception {
        ScanView view = scanView();
        view.init(new JSONObject("{serialViewPluginComposite:{id:'serial',viewPlugins:["
                + "{viewPlugin:{plugin:{id:'sc1',barcodePlugin:{}}}},"
                + "{viewPlugin:{plugin:{id:'sc2',ocrPlugin:{vinConfig:{}}}}}]}}"));
        SerialScanViewComposite serial = (SerialScanViewComposite) view.getScanViewPlugin();
        assertEquals(2, serial.getAllScanViewPlugins().size());
        // Only the first child starts with the composite.
        serial.start();
        assertTrue(running("sc1"));
        assertFalse(running("sc2"));
        // A result from the first child stops it and starts the second.
        EngineAccess.recognize("sc1", EngineAccess.qrFrame("first", 200, 200));
        idle();
        assertFalse(running("sc1"));
        assertTrue(running("sc2"));
        serial.stop();
        assertFalse(running("sc2"));
    }

    @Test
    public void aPluginThatCannotBeBuiltFailsTheInit() throws Exception {
        // A text plugin config cannot be built, so init fails, and so does setScanConfig.
        JSONObject config = new JSONObject("{viewPlugin:{plugin:{id:'bad',textPlugin:{}}}}");
        ScanView view = scanView();
        assertThrows(RuntimeException.class, () -> view.init(config));
        assertThrows(RuntimeException.class, () -> view.setScanConfig(config));
    }

    @Test
    public void feedbackOnAnAnimatedCutoutKeepsOtherPendingWork() throws Exception {
        ScanView view = scanView();
        view.init(new JSONObject("{viewPlugin:{plugin:{id:'an',meterPlugin:{}},cutoutConfig:{style:'animated_rect'},"
                + "scanFeedback:{style:'CONTOUR_RECT'}}}"));
        idle();
        boolean[] ran = {false};
        // Unrelated work due after 500 ms, posted before the feedback is drawn.
        view.postDelayed(() -> ran[0] = true, 500);
        view.drawVisualFeedback(new Vector_Contour(new ArrayList<>()), "an");
        // Advancing 600 ms passes its due time; ran[0] turning true shows the feedback left the
        // pending callback in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ran[0]);
    }
}

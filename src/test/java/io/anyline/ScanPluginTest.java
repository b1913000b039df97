/*
 * Builds scan view plugins from JSON through JsonParser.init and gathers what their listeners
 * report in results and skipped, copy-on-write lists that other threads can add to while the test
 * reads them. EngineAccess.recognize pushes one frame through a started plugin's worker directly,
 * and idle and running, shared from ScanViewTest, run the main looper's queued work and tell
 * whether a plugin id has a worker that has not stopped. Across the tests, start registers a
 * worker in AnylineWorkerThreadPool.runnables under the plugin's id and stop takes it out again.
 */
package io.anyline;

import android.content.Context;
import android.os.Looper;

import at.nineyards.anyline.core.LicenseCheck;
import at.nineyards.anyline.core.LicenseException;

import com.selrovik.recorder.samplecollector.Await;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.anyline.models.AnylineImage;
import io.anyline.plugin.ScanResult;
import io.anyline.plugin.ScanRunSkippedReason;
import io.anyline.plugin.barcode.Barcode;
import io.anyline.plugin.meter.MeterScanPlugin;
import io.anyline.view.AbstractBaseScanViewPlugin;
import io.anyline.view.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static io.anyline.ScanViewTest.idle;
import static io.anyline.ScanViewTest.running;
import static org.junit.Assert.*;

/**
 * The scan plugins around the engine stand-in, and AnylineController.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@SuppressWarnings({"rawtypes", "unchecked"})
public class ScanPluginTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ScanResult<?>> results = new CopyOnWriteArrayList<>();
    private final List<ScanRunSkippedReason> skipped = new CopyOnWriteArrayList<>();

    private AbstractBaseScanViewPlugin plugin(String json) throws Exception {
        // org.json accepts the relaxed syntax the tests use: unquoted keys and single-quoted
        // strings.
        AbstractBaseScanViewPlugin plugin = JsonParser.init(new JSONObject(json), context);
        plugin.addScanResultListener(result -> {
            // Every result must be delivered on the main thread, or the listener fails the test.
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            results.add(result);
        });
        plugin.addScanRunSkippedListener(skipped::add);
        return plugin;
    }

    private static AnylineImage qr(String text) throws Exception {
        // A 240 by 240 white frame with a 120 pixel QR code in its middle.
        return EngineAccess.qrFrame(text, 240, 240);
    }

    @Test
    public void licenceCheckRefusesEveryRunOfAStartedBarcodePlugin() throws Exception {
        AbstractBaseScanViewPlugin plugin = plugin("{viewPlugin:{plugin:{id:'b1',barcodePlugin:{}}}}");
        AnylineImage frame = qr("refused");
        // The provider hands out the same frame on every run, so the worker keeps running and
        // keeps being refused.
        plugin.setImageProvider(() -> frame);
        plugin.start();
        Await.INSTANCE.until(0, () -> skipped.size() >= 2);
        // Stopped before the asserts, so no more reasons arrive while they run.
        plugin.stop();
        assertTrue(skipped.size() >= 2);
        // The first skip reason carries the same text as the LicenseException the licence check
        // throws.
        assertEquals(assertThrows(LicenseException.class, LicenseCheck.getInstance()::getLicenseString).reason(),
                skipped.get(0).getText());
        assertTrue(results.isEmpty());
    }

    @Test
    public void qrFrameBehindTheCheckGivesItsTextOnceOnTheMainThread() throws Exception {
        AbstractBaseScanViewPlugin plugin = plugin("{viewPlugin:{plugin:{id:'b2',barcodePlugin:{barcodeFormatOptions:['EAN_13','QR_CODE']}}}}");
        // With cancelOnResult the worker stops after its first result, as the later running check
        // shows.
        plugin.setCancelOnResult(true);
        plugin.start();
        // The frame goes to the worker directly, without an image provider.
        EngineAccess.recognize("b2", qr("{\"projectId\":\"demo\"}"));
        // Nothing is delivered until the main looper runs, so the result reaches the listener by
        // way of the main thread.
        assertTrue(results.isEmpty());
        idle();
        assertEquals(1, results.size());
        // The result is a list of Barcode; the first one's value is the QR text.
        Barcode barcode = ((List<Barcode>) results.get(0).getResult()).get(0);
        assertEquals("{\"projectId\":\"demo\"}", barcode.getValue());
        assertFalse(running("b2"));
        plugin.stop();
    }

    @Test
    public void barcodeFormatsAreHonouredAndAWrongNameRefused() throws Exception {
        // Only EAN_13 is allowed, so a QR frame gives a skip with NO_RESULT_CODE and no result.
        AbstractBaseScanViewPlugin plugin = plugin("{viewPlugin:{plugin:{id:'b3',barcodePlugin:{barcodeFormatOptions:['EAN_13']}}}}");
        plugin.start();
        EngineAccess.recognize("b3", qr("not an EAN"));
        idle();
        plugin.stop();
        assertTrue(results.isEmpty());
        assertEquals(AnylineWorkerRunnable.NO_RESULT_CODE, skipped.get(0).getCode());
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> plugin("{viewPlugin:{plugin:{id:'b4',barcodePlugin:{barcodeFormatOptions:['QR_CODE','qr_code']}}}}"));
        assertEquals("The barcode format is wrong qr_code", e.getCause().getMessage());
    }

    @Test
    public void otherRecognisersStartStopAndReportRunsWithoutResult() throws Exception {
        List<String> ids = Arrays.asList("o1", "i1", "l1", "d1", "m1");
        // A parallel composite of five other plugin kinds; starting it starts a worker for every
        // child id.
        AbstractBaseScanViewPlugin parallel = plugin("{parallelViewPluginComposite:{id:'p',viewPlugins:["
                + "{viewPlugin:{plugin:{id:'o1',ocrPlugin:{tinConfig:{}}}}},{viewPlugin:{plugin:{id:'i1',idPlugin:{mrzConfig:{}}}}},"
                + "{viewPlugin:{plugin:{id:'l1',licensePlatePlugin:{}}}},{viewPlugin:{plugin:{id:'d1',documentPlugin:{}}}},"
                + "{viewPlugin:{plugin:{id:'m1',meterPlugin:{}}}}]}}");
        parallel.start();
        for (String id : ids) {
            assertTrue(id, running(id));
            EngineAccess.recognize(id, qr("ignored"));
        }
        idle();
        parallel.stop();
        // One skip per plugin, each with the text "no result".
        assertEquals(ids.size(), skipped.size());
        for (ScanRunSkippedReason reason : skipped) {
            assertEquals("no result", reason.getText());
        }
        assertTrue(results.isEmpty());
        for (String id : ids) {
            // Stopping the composite removes every child's worker.
            assertFalse(AnylineWorkerThreadPool.runnables.containsKey(id));
        }
    }

    @Test
    public void controllerDrivesItsWorkerAndRefusesTheExpiryQuery() {
        // Starting the controller registers a worker under its id ac1, and cancel stops and
        // removes it.
        AnylineController controller = new AnylineController(context, new MeterScanPlugin(context, "x"), "METER", "ac1");
        assertFalse(controller.isRunning());
        controller.start();
        assertTrue(controller.isRunning());
        assertTrue(running("ac1"));
        controller.cancel();
        assertFalse(controller.isRunning());
        assertFalse(AnylineWorkerThreadPool.runnables.containsKey("ac1"));
        // A controller without a plugin is refused.
        assertThrows(IllegalArgumentException.class, () -> new AnylineController(context, null, "METER", "ac2"));
        // The static expiry query throws rather than returning a date.
        RuntimeException e = assertThrows(RuntimeException.class, AnylineController::getLicenseExpirationDate);
        assertEquals("Couldn't receive the expiration date!", e.getMessage());
    }
}

// Engine stand-in: the run loop and the recognition step of this class stand in for the native
// recognition engine, which is not part of this project. Before each run the licence check is
// asked, and without a valid licence the run is refused; behind the check, barcodes are decoded
// with ZXing and every other worker type reports a run without result. The class lives here and not
// in stubs/ because AnylineController uses its package-private field.
package io.anyline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import at.nineyards.anyline.core.LicenseCheck;
import at.nineyards.anyline.core.LicenseException;
import at.nineyards.anyline.core.RunFailure;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import io.anyline.models.AnylineImage;
import io.anyline.models.AnylineRawResult;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans the frames of its ImageProvider, one run every RUN_INTERVAL_MS, until stopped is set.
 * Results and failed runs go to the AnylineListener on the worker thread.
 */
public class AnylineWorkerRunnable implements Runnable {

    /**
     * The code of the RunFailure for a run that found nothing; licence refusals carry
     * LicenseException's code instead.
     */
    public static final int NO_RESULT_CODE = 5001;
    /**
     * The pause comes after every pass, with or without a frame, so a loop runs at most about 1000
     * / 100 = 10 scans per second.
     */
    static final long RUN_INTERVAL_MS = 100;
    private static final String TAG = AnylineWorkerRunnable.class.getSimpleName();
    private static final String BARCODE_FORMATS = "barcodeFormats";

    /**
     * Starts true, so run() returns at once unless stopped is cleared first; other threads write
     * it, hence volatile.
     */
    volatile boolean stopped = true;

    private final String workerType;
    private final AnylineListener listener;
    private final String id;
    private final Map<String, Object> startVariables = new ConcurrentHashMap<>();
    /**
     * Guarded by this; true while a thread is inside run().
     */
    private boolean running;

    private String trainerReportedValues;
    private String reportIncludeValues;
    private volatile boolean reportingEnabled;

    private volatile WorkerRunnableExceptionListener exceptionListener;
    private volatile ImageProvider imageProvider;
    private volatile RectF cropRect;
    private volatile boolean fullFrameScanning;
    private volatile boolean cancelOnResult;
    private volatile boolean debug;
    private volatile double delayScanTime;

    public AnylineWorkerRunnable(Context context, String workerType, AnylineListener listener, String id) {
        this.workerType = workerType;
        this.listener = listener;
        this.id = id;
    }

    /**
     * Runs until stopped is set. A second start while the loop still runs keeps that loop going
     * instead of starting another one.
     */
    @Override
    public void run() {
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        // runLoop returns only once stopped is set, and the catch sets it as well; the check under
        // the lock goes round again if stopped was cleared meanwhile, so a start that races with
        // the loop's end is not lost.
        while (true) {
            try {
                runLoop();
            } catch (RuntimeException e) {
                stopped = true;
                WorkerRunnableExceptionListener exceptionListener = this.exceptionListener;
                if (exceptionListener != null) {
                    exceptionListener.onException(e);
                } else {
                    Log.e(TAG, "Worker " + id + " failed", e);
                }
            }
            // Checked and cleared under the same lock as the start guard, so a start after running
            // is reset launches a fresh loop.
            synchronized (this) {
                if (stopped) {
                    running = false;
                    return;
                }
            }
        }
    }

    private void runLoop() {
        // delayScanTime is in ms; e.g. 500 gives firstRun = now + 500,000,000 ns. It is taken anew
        // on each runLoop, so a restart waits the delay again.
        long firstRun = System.nanoTime() + (long) (delayScanTime * 1_000_000L);
        while (!stopped) {
            // Read into a local once, so a concurrent setImageProvider(null) cannot clear it
            // between the check and the call.
            ImageProvider imageProvider = this.imageProvider;
            AnylineImage image = imageProvider != null ? imageProvider.getLatestImage() : null;
            // With no frame yet, or before the delay has passed, the pass does nothing but still
            // sleeps a full interval.
            if (image != null && System.nanoTime() >= firstRun) {
                // The licence is asked on every run, so a refusal shows from the next frame on.
                RunFailure licenseFailure = checkLicense();
                if (licenseFailure != null) {
                    listener.onAbortRun(licenseFailure);
                } else {
                    processFrame(image);
                }
            }
            try {
                Thread.sleep(RUN_INTERVAL_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the loop, and the flag is restored for the pool thread.
                Thread.currentThread().interrupt();
                stopped = true;
            }
        }
    }

    /**
     * @return null when the licence allows a run, else the refusal with the licence's reason
     */
    private RunFailure checkLicense() {
        try {
            LicenseCheck.getInstance().getLicenseString();
            return null;
        } catch (LicenseException e) {
            return new RunFailure(e.getCode(), e.reason());
        }
    }

    /**
     * The recognition step for one frame; it does not ask the licence check.
     */
    void processFrame(AnylineImage image) {
        // Only the exact, case-sensitive type "BARCODE" is decoded; every other type always ends
        // in a no-result failure.
        Map<String, String> result = "BARCODE".equals(workerType) ? decodeBarcodes(image.getBitmap()) : null;
        if (debug) {
            Log.d(TAG, "Worker " + id + " (" + workerType + ") run: " + (result == null ? "no result" : result));
        }
        if (result == null) {
            listener.onAbortRun(new RunFailure(NO_RESULT_CODE, "no result"));
            return;
        }
        listener.onFinishedWithOutput(new AnylineRawResult(result));
        // Checked after the listener has the result, so with cancelOnResult the loop ends after
        // the first result.
        if (cancelOnResult) {
            stopped = true;
        }
    }

    /**
     * @return "barcode_i" -> text for each code found in the crop area, or null if none was found
     */
    private Map<String, String> decodeBarcodes(Bitmap bitmap) {
        Set<BarcodeFormat> formats = barcodeFormats();
        // A list made only of unknown names gives an empty set; that means no decode and a
        // no-result failure, not a fallback to all formats.
        if (formats.isEmpty()) {
            return null;
        }
        Rect area = scanArea(bitmap.getWidth(), bitmap.getHeight());
        // With area.width() as the stride the rows are packed back to back; e.g. a 200x100 area
        // fills 20,000 ints.
        int[] pixels = new int[area.width() * area.height()];
        bitmap.getPixels(pixels, 0, area.width(), area.left, area.top, area.width(), area.height());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        Result[] codes;
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(area.width(), area.height(), pixels)));
            // GenericMultipleBarcodeReader returns every code it finds in the frame, not only the
            // first one.
            codes = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binaryBitmap, hints);
        } catch (NotFoundException e) {
            return null;
        }
        Map<String, String> result = new LinkedHashMap<>();
        for (int i = 0; i < codes.length; i++) {
            // Keys follow ZXing's order, which the LinkedHashMap keeps: barcode_0, barcode_1, and
            // so on.
            result.put("barcode_" + i, codes[i].getText());
        }
        return result;
    }

    /**
     * The formats of the "barcodeFormats" start variable; all formats if it is missing or empty.
     * Names ZXing does not know are skipped.
     */
    private Set<BarcodeFormat> barcodeFormats() {
        Object value = startVariables.get(BARCODE_FORMATS);
        // Any object is accepted; its toString is parsed as a comma list, e.g. "QR_CODE, EAN_13".
        String names = value == null ? "" : value.toString().trim();
        if (names.isEmpty()) {
            return EnumSet.allOf(BarcodeFormat.class);
        }
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (String name : names.split(",")) {
            try {
                // valueOf is case-sensitive, so "qr_code" is logged and skipped.
                formats.add(BarcodeFormat.valueOf(name.trim()));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Unknown barcode format " + name);
            }
        }
        return formats;
    }

    /**
     * The crop rect in image pixels intersected with the image; the whole image for full-frame
     * scanning or with no usable crop rect.
     */
    private Rect scanArea(int width, int height) {
        Rect image = new Rect(0, 0, width, height);
        RectF crop = cropRect;
        // Full-frame scanning wins over any crop rect.
        if (fullFrameScanning || crop == null) {
            return image;
        }
        Rect area = new Rect();
        // Each edge is rounded to the nearest pixel, so the crop rect must already be in bitmap
        // pixels.
        crop.round(area);
        // intersect clips the area in place; a crop lying wholly outside the image falls back to
        // the whole image, never to an empty area.
        return area.intersect(image) ? area : image;
    }

    // The asset paths, command file, script and product name are inputs of the native engine; the
    // stand-in's recognition does not use them.
    public void setAssetJsonPaths(String... assetJsonPaths) {
    }

    public void setTrainerReportedValues(String trainerReportedValues) {
        this.trainerReportedValues = trainerReportedValues;
    }

    /**
     * A null value removes the variable.
     */
    public void setStartVariable(String name, Object value) {
        // ConcurrentHashMap holds no null values, so null stands for removal.
        if (value == null) {
            startVariables.remove(name);
        } else {
            startVariables.put(name, value);
        }
    }

    public void reportIncludeValues(String include) {
        this.reportIncludeValues = include;
    }

    public void reportTriggerScanningCanceled() {
        // Logs whatever values were last set, which may be null.
        if (reportingEnabled) {
            Log.i(TAG, "Worker " + id + ": scanning canceled, reported values " + trainerReportedValues + ", included " + reportIncludeValues);
        }
    }

    public void setReportingEnabled(boolean reportingEnabled) {
        this.reportingEnabled = reportingEnabled;
    }

    public void setWorkerRunnableExceptionListener(WorkerRunnableExceptionListener listener) {
        this.exceptionListener = listener;
    }

    /**
     * Exceptions that end the loop are then only logged.
     */
    public void removeArgumentExceptionListener() {
        this.exceptionListener = null;
    }

    public void setCmdFile(String cmdFile, String instructionSetAppearanceName) {
    }

    public void setScript(String script, String instructionSetAppearanceName) {
    }

    public void setScript(String script, String useCase, String instructionSetAppearanceName) {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setCancelOnResult(boolean cancelOnResult) {
        this.cancelOnResult = cancelOnResult;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    public void setIsFullFrameScanning(boolean fullFrameScanning) {
        this.fullFrameScanning = fullFrameScanning;
    }

    public void setImageProvider(ImageProvider imageProvider) {
        this.imageProvider = imageProvider;
    }

    public void setProductName(String productName) {
    }

    /**
     * The first run waits the minimum delay scan time (ms).
     */
    public void setDelayScanTimes(double minTime, double maxTime) {
        this.delayScanTime = minTime;
    }
}

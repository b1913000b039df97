package io.anyline.plugin;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import at.nineyards.anyline.core.RunFailure;

import io.anyline.AnylineController;
import io.anyline.AnylineListener;
import io.anyline.ImageProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class of the scan plugins. It drives one engine worker of its worker type through an
 * {@link AnylineController} registered under the plugin id, hands the plugin's options to the
 * worker as start variables, and delivers the worker's callbacks to its listeners on the main
 * thread: reported variables as {@link ScanInfo}, aborted runs as {@link ScanRunSkippedReason},
 * and the output of a run as the plugin's {@link ScanResult}.
 */
public abstract class AbstractScanPlugin<T extends ScanResult> implements AnylineListener {

    private final String id;
    private final AnylineController controller;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let listeners be added or removed from any thread, even while a post is
     * dispatching.
     */
    private final List<ScanResultListener<T>> resultListeners = new CopyOnWriteArrayList<>();
    private final List<ScanInfoListener> infoListeners = new CopyOnWriteArrayList<>();
    private final List<ScanRunSkippedListener> runSkippedListeners = new CopyOnWriteArrayList<>();
    /**
     * Guards stop() so that only a started plugin is cancelled, and only once.
     */
    private boolean started;

    protected AbstractScanPlugin(Context context, String workerType, String id) {
        this.id = id;
        this.controller = new AnylineController(context, this, workerType, id);
    }

    public String getId() {
        return id;
    }

    /**
     * Turns the worker's output of a successful run into this plugin's result, or null if the
     * output holds none. Runs on the worker thread.
     */
    protected abstract T createScanResult(Object output);

    /**
     * Hands an option to the worker; it applies from the next start.
     */
    protected void setStartVariable(String name, Object value) {
        controller.setStartVariable(name, value);
    }

    public void setImageProvider(ImageProvider imageProvider) {
        controller.setImageProvider(imageProvider);
    }

    /**
     * @param delayScanTime the time in ms to wait before scanning; NaN or 0 means none
     */
    public void setDelayScanTime(double delayScanTime) {
        // The one value is passed for both delays the controller takes.
        controller.setDelayScanTime(delayScanTime, delayScanTime);
    }

    /**
     * @param cropRect the part of the camera frame to scan, in frame pixels
     */
    public void setCropRect(RectF cropRect) {
        controller.setCropRect(cropRect);
    }

    public void setCancelOnResult(boolean cancelOnResult) {
        controller.setCancelOnResult(cancelOnResult);
    }

    /**
     * Starts the worker; a worker still running from an earlier start keeps running.
     */
    public void start() {
        // The flag is set only after the controller started, so a start that throws leaves stop()
        // a no-op.
        controller.start();
        started = true;
    }

    /**
     * Stops the worker and unregisters it; does nothing if the plugin was not started.
     */
    public void stop() {
        // A second stop(), or a stop() before start(), does nothing.
        if (started) {
            started = false;
            controller.cancel();
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per result.
     */
    public void addScanResultListener(ScanResultListener<T> listener) {
        resultListeners.add(listener);
    }

    public void removeScanResultListener(ScanResultListener<T> listener) {
        resultListeners.remove(listener);
    }

    public void addScanInfoListener(ScanInfoListener listener) {
        infoListeners.add(listener);
    }

    public void removeScanInfoListener(ScanInfoListener listener) {
        infoListeners.remove(listener);
    }

    public void addScanRunSkippedListener(ScanRunSkippedListener listener) {
        runSkippedListeners.add(listener);
    }

    public void removeScanRunSkippedListener(ScanRunSkippedListener listener) {
        runSkippedListeners.remove(listener);
    }

    @Override
    public void onReportsVariable(String key, Object value) {
        final ScanInfo scanInfo = new ScanInfo(id, key, value);
        mainHandler.post(() -> {
            for (ScanInfoListener listener : infoListeners) {
                listener.onInfo(scanInfo);
            }
        });
    }

    @Override
    public void onFinishedWithOutput(Object instructionSetResult) {
        // Built on the worker thread so that listeners on the main thread get a finished object.
        final T result = createScanResult(instructionSetResult);
        // No result means no post at all, so listeners never see null.
        if (result == null) {
            return;
        }
        mainHandler.post(() -> {
            for (ScanResultListener<T> listener : resultListeners) {
                listener.onResult(result);
            }
        });
    }

    @Override
    public void onAbortRun(RunFailure runFailure) {
        // The reason copies the failure's code and text now, before the post.
        final ScanRunSkippedReason reason = new ScanRunSkippedReason(runFailure);
        mainHandler.post(() -> {
            for (ScanRunSkippedListener listener : runSkippedListeners) {
                listener.onRunSkipped(reason);
            }
        });
    }
}

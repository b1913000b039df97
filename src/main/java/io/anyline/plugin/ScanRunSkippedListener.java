package io.anyline.plugin;

/**
 * Told, on the main thread, why a scan run gave no result.
 */
public interface ScanRunSkippedListener {

    /**
     * Called once per aborted run, on the main thread.
     */
    void onRunSkipped(ScanRunSkippedReason reason);
}

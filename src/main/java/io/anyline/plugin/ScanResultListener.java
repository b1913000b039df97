package io.anyline.plugin;

/**
 * Receives the results of a scan plugin, on the main thread.
 */
public interface ScanResultListener<T extends ScanResult> {

    /**
     * Called on the main thread, only for non-null results.
     */
    void onResult(T result);
}

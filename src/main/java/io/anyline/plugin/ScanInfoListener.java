package io.anyline.plugin;

/**
 * Receives the variables a scan plugin reports while scanning, on the main thread.
 */
public interface ScanInfoListener {

    /**
     * Called once per reported variable, after the report was posted to the main thread.
     */
    void onInfo(ScanInfo scanInfo);
}

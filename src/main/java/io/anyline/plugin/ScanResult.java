package io.anyline.plugin;

/**
 * The result a scan plugin delivers to its {@link ScanResultListener}s; what the result holds
 * depends on the plugin (a list of barcodes, a text, an ID).
 */
public class ScanResult<T> {

    /**
     * The plugins here build results only from non-null worker output.
     */
    protected final T result;

    public ScanResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}

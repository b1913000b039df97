/*
 * Creates or wraps a barcode scan plugin inside the view plugin base and forwards the barcode
 * format filter to it.
 */
package io.anyline.plugin.barcode;

import android.content.Context;

import io.anyline.plugin.AbstractScanPlugin;
import io.anyline.view.AbstractScanViewPlugin;
import io.anyline.view.ScanViewPluginConfig;

/**
 * The view plugin of a {@link BarcodeScanPlugin}.
 */
public class BarcodeScanViewPlugin extends AbstractScanViewPlugin {

    public BarcodeScanViewPlugin(Context context, ScanViewPluginConfig scanViewPluginConfig, String id) {
        super(context, new BarcodeScanPlugin(context, id), scanViewPluginConfig);
    }

    /**
     * @param scanPlugin a {@link BarcodeScanPlugin}
     */
    public BarcodeScanViewPlugin(Context context, AbstractScanPlugin<BarcodeScanResult> scanPlugin, ScanViewPluginConfig scanViewPluginConfig) {
        super(context, scanPlugin, scanViewPluginConfig);
    }

    /**
     * The cast fails with ClassCastException if the second constructor was given a plugin that is
     * not a BarcodeScanPlugin. No formats, or null, sends an empty list, which scans all formats.
     */
    public void setBarcodeFormats(BarcodeFormat... barcodeFormats) {
        ((BarcodeScanPlugin) scanPlugin).setBarcodeFormats(barcodeFormats);
    }
}

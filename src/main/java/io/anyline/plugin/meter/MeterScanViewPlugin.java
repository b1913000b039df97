/*
 * Wraps a new MeterScanPlugin in a view plugin and forwards the scan mode to it.
 */
package io.anyline.plugin.meter;

import android.content.Context;

import io.anyline.view.AbstractScanViewPlugin;
import io.anyline.view.ScanViewPluginConfig;

/**
 * The view plugin of a {@link MeterScanPlugin}.
 */
public class MeterScanViewPlugin extends AbstractScanViewPlugin {

    public MeterScanViewPlugin(Context context, ScanViewPluginConfig scanViewPluginConfig, String id) {
        super(context, new MeterScanPlugin(context, id), scanViewPluginConfig);
    }

    /**
     * The cast relies on scanPlugin being the MeterScanPlugin passed to super. The mode becomes
     * that plugin's worker start variables.
     */
    public void setScanMode(MeterScanMode scanMode) {
        ((MeterScanPlugin) scanPlugin).setScanMode(scanMode);
    }
}

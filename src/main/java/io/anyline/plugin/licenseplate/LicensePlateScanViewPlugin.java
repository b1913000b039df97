/*
 * Wraps a new LicensePlateScanPlugin, created under the given id, in a view plugin. This class
 * adds no setters for the plugin's options.
 */
package io.anyline.plugin.licenseplate;

import android.content.Context;

import io.anyline.view.AbstractScanViewPlugin;
import io.anyline.view.ScanViewPluginConfig;

/**
 * The view plugin of a {@link LicensePlateScanPlugin}.
 */
public class LicensePlateScanViewPlugin extends AbstractScanViewPlugin {

    public LicensePlateScanViewPlugin(Context context, ScanViewPluginConfig scanViewPluginConfig, String id) {
        super(context, new LicensePlateScanPlugin(context, id), scanViewPluginConfig);
    }
}

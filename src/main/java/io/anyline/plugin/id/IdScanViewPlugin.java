package io.anyline.plugin.id;

import android.content.Context;

import io.anyline.view.AbstractScanViewPlugin;
import io.anyline.view.ScanViewPluginConfig;

/**
 * The view plugin of an ID scan with the given config.
 */
public class IdScanViewPlugin extends AbstractScanViewPlugin {

    /**
     * The scan plugin is built here from the id and config, so each view plugin gets its own
     * IdScanPlugin.
     */
    public IdScanViewPlugin(Context context, ScanViewPluginConfig scanViewPluginConfig, IdConfig idConfig, String id) {
        super(context, new IdScanPlugin(context, id, idConfig), scanViewPluginConfig);
    }

    /**
     * The cast relies on the IdScanPlugin this constructor hands to the superclass.
     */
    public IdConfig getIdConfig() {
        return ((IdScanPlugin) scanPlugin).getIdConfig();
    }
}

/*
 * Wraps an OcrScanPlugin built from the given config in a view plugin. The config's class decides
 * the worker's use case.
 */
package io.anyline.plugin.ocr;

import android.content.Context;

import io.anyline.view.AbstractScanViewPlugin;
import io.anyline.view.ScanViewPluginConfig;

/**
 * The view plugin of an OCR scan with the given config.
 */
public class OcrScanViewPlugin extends AbstractScanViewPlugin {

    public OcrScanViewPlugin(Context context, AnylineOcrBaseConfig anylineOcrConfig, ScanViewPluginConfig scanViewPluginConfig, String id) {
        super(context, new OcrScanPlugin(context, id, anylineOcrConfig), scanViewPluginConfig);
    }

    /**
     * Returns the config object the plugin keeps, not the copy of its options that was sent to the
     * worker.
     */
    public AnylineOcrBaseConfig getAnylineOcrConfig() {
        return ((OcrScanPlugin) scanPlugin).getAnylineOcrConfig();
    }
}

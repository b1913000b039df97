package io.anyline.plugin.ocr;

import org.json.JSONObject;

/**
 * Configuration for scanning vehicle identification numbers, read from a "vinConfig" object.
 */
public class AnylineVINConfig extends AnylineOcrBaseConfig {

    /**
     * Only the type matters here: OcrScanPlugin sends the use case VIN for it.
     */
    public AnylineVINConfig(JSONObject json) {
        super(json);
    }
}

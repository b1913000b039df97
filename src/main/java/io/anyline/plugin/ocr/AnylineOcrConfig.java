package io.anyline.plugin.ocr;

import org.json.JSONObject;

/**
 * A generic OCR configuration, read from an "ocrConfig" object (or the whole "ocrPlugin" object).
 */
public class AnylineOcrConfig extends AnylineOcrBaseConfig {

    /**
     * The given object is copied whole; no key is checked or dropped.
     */
    public AnylineOcrConfig(JSONObject json) {
        super(json);
    }
}

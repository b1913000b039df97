package io.anyline.plugin.ocr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the OCR configurations: the options of the config object it was read from, handed to
 * the worker as they are.
 */
public class AnylineOcrBaseConfig {

    private final JSONObject options;

    public AnylineOcrBaseConfig() {
        this(null);
    }

    protected AnylineOcrBaseConfig(JSONObject options) {
        try {
            // Copied through its text form, so caller and config never share one object; null
            // gives empty options.
            this.options = options != null ? new JSONObject(options.toString()) : new JSONObject();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @return a copy of the options
     */
    public JSONObject toJSONObject() {
        try {
            // A new copy on each call, so callers such as OcrScanPlugin may add keys to it.
            return new JSONObject(options.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

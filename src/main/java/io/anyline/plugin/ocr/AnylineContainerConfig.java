package io.anyline.plugin.ocr;

import org.json.JSONObject;

/**
 * Configuration for scanning shipping container numbers, read from a "containerConfig" object.
 */
public class AnylineContainerConfig extends AnylineOcrBaseConfig {

    /**
     * The object is copied, so later edits to json do not reach this config.
     */
    public AnylineContainerConfig(JSONObject json) {
        super(json);
    }
}

package io.anyline.plugin.id;

import org.json.JSONObject;

/**
 * Scan an Arabic ID.
 */

public class ArabicIdConfig extends UniversalIdConfig {

    /**
     * Creates the basic AnylineConfig object
     *
     * @param config Scan configuration
     */
    public ArabicIdConfig(JSONObject config) {
        // The JSON is handed on unchanged to the parent config, which does all the reading; this
        // class adds nothing.
        super(config);
    }
}

package io.anyline.plugin.id;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan an ID document described by a template; the template config object is handed to the
 * engine as it is.
 */
public class TemplateConfig extends IdConfig {

    private final String config;

    public TemplateConfig(JSONObject config) {
        this.config = config.toString();
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject(config);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

package io.anyline.plugin.id;

import org.json.JSONObject;

/**
 * Scan an ID document described by a template; the template config object is handed to the
 * engine as it is.
 */
public class TemplateConfig extends IdConfig {

    private final JSONObject config;

    public TemplateConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * This is the stored object itself, not a copy, so later changes to it reach every user.
     */
    public JSONObject toJSONObject() {
        return config;
    }
}

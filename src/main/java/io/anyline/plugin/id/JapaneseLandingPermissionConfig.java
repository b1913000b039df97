package io.anyline.plugin.id;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan a Japanese landing permission; its config object is handed to the engine as it is.
 */
public class JapaneseLandingPermissionConfig extends IdConfig {

    private final String config;

    public JapaneseLandingPermissionConfig(JSONObject config) {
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

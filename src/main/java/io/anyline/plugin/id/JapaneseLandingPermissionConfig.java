package io.anyline.plugin.id;

import org.json.JSONObject;

/**
 * Scan a Japanese landing permission; its config object is handed to the engine as it is.
 */
public class JapaneseLandingPermissionConfig extends TemplateConfig {

    /**
     * Only the type differs from TemplateConfig; the config object is kept as given.
     */
    public JapaneseLandingPermissionConfig(JSONObject config) {
        super(config);
    }
}

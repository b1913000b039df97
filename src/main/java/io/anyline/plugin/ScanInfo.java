package io.anyline.plugin;

/**
 * A variable the engine reported while scanning (for example "$cropRect" or "$brightness"),
 * with the id of the plugin that reported it.
 */
public class ScanInfo {

    /**
     * The value's type depends on the key; for "$square" the document view plugin expects a
     * Square.
     */
    private final String pluginId;
    private final String key;
    private final Object value;

    public ScanInfo(String pluginId, String key, Object value) {
        this.pluginId = pluginId;
        this.key = key;
        this.value = value;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}

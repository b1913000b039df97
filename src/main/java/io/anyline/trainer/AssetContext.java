package io.anyline.trainer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names an asset on the trainer API and the values needed to reach it, as named parameters (e.g.
 * "apiUrl", "pluginId", "assetId", "stage"). The JSON form carries every parameter at the top
 * level.
 */
public abstract class AssetContext {

    /**
     * LinkedHashMap keeps the order in which parameters were first set; replacing a value keeps
     * its place.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public String getPluginId() {
        return getStringParameter("pluginId");
    }

    public String getAssetId() {
        return getStringParameter("assetId");
    }

    public String getStage() {
        return getStringParameter("stage");
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    /**
     * A null value removes the parameter.
     */
    public void setParameter(String name, Object value) {
        if (value == null) {
            // Removing instead of storing means no null value is ever held in the map.
            parameters.remove(name);
        } else {
            parameters.put(name, value);
        }
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                // Values go in as they are; one JSONObject cannot hold, such as a NaN Double,
                // makes put throw.
                json.put(parameter.getKey(), parameter.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private String getStringParameter(String name) {
        Object value = parameters.get(name);
        // JSONObject.NULL, as ProjectContext stores for a null in the project JSON, reads as
        // absent; other values come back as text, e.g. 7 as "7".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}

package io.anyline.trainer;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trainer project: its id, its api key and the other values of the project JSON (e.g. "apiUrl")
 * as parameters. toJSONObject() gives JSON that builds the same context again.
 */
public class ProjectContext extends AssetContext {

    private String projectId;
    private String apiKey;

    public ProjectContext(Context context, JSONObject json) {
        projectId = json.optString("projectId", null);
        apiKey = json.optString("apiKey", null);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // These two keys live in fields, not parameters, so each appears once in toJSONObject.
            if (!key.equals("projectId") && !key.equals("apiKey")) {
                // opt keeps the value's JSON type, JSONObject.NULL included.
                setParameter(key, json.opt(key));
            }
        }
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();
        try {
            // Put after the parameters, so these fields win over a parameter of the same name; a
            // null field leaves its key out.
            json.put("projectId", projectId);
            json.put("apiKey", apiKey);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}

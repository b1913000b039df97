// Stand-in for the native engine's trainer client (the engine is not part of this project): a plain
// HTTP client of the trainer API at the context JSON's "apiUrl", authenticated with its "apiKey"
// and "projectId".
package at.nineyards.anyline.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainerUtil {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Asks POST /auth/token for a bearer token for the context's project and api key.
     */
    public static String getAuthToken(String contextJson) throws AssetException {
        try {
            JSONObject context = new JSONObject(contextJson);
            JSONObject body = new JSONObject()
                    .put("projectId", context.optString("projectId"))
                    .put("apiKey", context.optString("apiKey"));
            String response = asString(request("POST", apiUrl(context) + "/auth/token", null, body.toString()));
            return new JSONObject(response).getString("token");
        } catch (JSONException e) {
            throw new AssetException("Invalid token request or response: " + e.getMessage(), e);
        }
    }

    /**
     * Returns the JSON text of GET /project/{projectId}/config ("name" and "viewConfig").
     */
    public static String getProjectConfig(String contextJson) throws AssetException {
        String token = getAuthToken(contextJson);
        try {
            JSONObject context = new JSONObject(contextJson);
            return asString(request("GET", apiUrl(context) + "/project/"
                    + encode(context.optString("projectId")) + "/config", token, null));
        } catch (JSONException e) {
            throw new AssetException("Invalid context: " + e.getMessage(), e);
        }
    }

    /**
     * Sends the corrected result to POST /project/{projectId}/report and returns the response text.
     */
    public static String reportCorrectedResult(String contextJson, String projectId, String correctedResult) throws AssetException {
        String token = getAuthToken(contextJson);
        try {
            JSONObject context = new JSONObject(contextJson);
            JSONObject body = new JSONObject().put("correctedResult", correctedResult);
            return asString(request("POST", apiUrl(context) + "/project/" + encode(projectId) + "/report",
                    token, body.toString()));
        } catch (JSONException e) {
            throw new AssetException("Invalid context: " + e.getMessage(), e);
        }
    }

    static String apiUrl(JSONObject context) throws AssetException {
        String apiUrl = context.optString("apiUrl");
        if (apiUrl.isEmpty()) {
            throw new AssetException("The context has no apiUrl");
        }
        while (apiUrl.endsWith("/")) {
            apiUrl = apiUrl.substring(0, apiUrl.length() - 1);
        }
        return apiUrl;
    }

    /**
     * One HTTP request; a JSON body is sent when jsonBody is not null. Answers other than 2xx fail.
     */
    static byte[] request(String method, String url, String token, String jsonBody) throws AssetException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                InputStream error = connection.getErrorStream();
                String detail = error != null ? asString(readAll(error)) : "";
                throw new AssetException(method + " " + url + " failed with HTTP " + code + " " + detail);
            }
            return readAll(connection.getInputStream());
        } catch (IOException e) {
            throw new AssetException(method + " " + url + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static String encode(String pathSegment) {
        try {
            return URLEncoder.encode(pathSegment, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the stream to its end and closes it. */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }

    private static String asString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

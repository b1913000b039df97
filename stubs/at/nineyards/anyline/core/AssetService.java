// Stand-in for the native engine's asset service (the engine is not part of this project): checks
// and downloads an asset from the trainer API at the context JSON's "apiUrl" (GET /asset/{id} for
// its version and file list, GET /asset/{id}/files/{name} for each file) into the given directory,
// records the installed asset in "asset.info" there, and reports through the AssetDelegate.
package at.nineyards.anyline.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetService {

    private static final String ASSET_INFO = "asset.info";

    private final String contextJson;
    private final String assetId;
    private final File directory;
    private final AssetDelegate delegate;
    private volatile boolean cancelled;

    /**
     * The asset is the context's "assetId", or else its "projectId", or else its "product".
     */
    public AssetService(String assetContextJson, String path, AssetDelegate delegate) throws ArgumentException {
        try {
            JSONObject context = new JSONObject(assetContextJson);
            String id = context.optString("assetId");
            if (id.isEmpty()) {
                id = context.optString("projectId", context.optString("product"));
            }
            this.assetId = id;
        } catch (JSONException e) {
            throw new ArgumentException("Invalid asset context: " + e.getMessage());
        }
        if (assetId.isEmpty()) {
            throw new ArgumentException("The asset context names no asset");
        }
        this.contextJson = assetContextJson;
        this.directory = new File(path);
        this.delegate = delegate;
    }

    /**
     * The names of the installed files that are present in the directory, as a JSON array.
     */
    public String getFilesJsonString() {
        JSONArray files = new JSONArray();
        JSONArray installed = readLocalInfo().optJSONArray("files");
        if (installed != null) {
            for (int i = 0; i < installed.length(); i++) {
                String name = installed.optString(i);
                if (new File(directory, name).isFile()) {
                    files.put(name);
                }
            }
        }
        return files.toString();
    }

    /**
     * A value of the installed asset ("assetID", "assetVersion"), or null if none is installed.
     */
    public String getLocalValue(String key) {
        JSONObject info = readLocalInfo();
        return info.has(key) ? info.optString(key) : null;
    }

    /**
     * The installed asset's id and version as JSON text ("{}" if none is installed).
     */
    public String getReportingValues() {
        JSONObject info = readLocalInfo();
        JSONObject values = new JSONObject();
        try {
            values.putOpt("assetID", info.opt("assetID"));
            values.putOpt("assetVersion", info.opt("assetVersion"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return values.toString();
    }

    /**
     * Stops a running check or download before its next request.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Reports whether the server's version of the asset differs from the installed one.
     */
    public void checkForUpdates() {
        cancelled = false;
        try {
            JSONObject remote = fetchAssetInfo(TrainerUtil.getAuthToken(contextJson));
            if (cancelled) {
                delegate.onAssetUpdateError("The update check was cancelled");
                return;
            }
            String localVersion = getLocalValue("assetVersion");
            delegate.onAssetUpdateAvailable(!remote.getString("assetVersion").equals(localVersion));
        } catch (AssetException | JSONException e) {
            delegate.onAssetUpdateError(e.getMessage());
        }
    }

    /**
     * Downloads every file of the asset into the directory, then records the new asset.info. The
     * old asset.info is removed first, so an interrupted download leaves no installed asset.
     */
    public void update() {
        cancelled = false;
        try {
            String token = TrainerUtil.getAuthToken(contextJson);
            JSONObject remote = fetchAssetInfo(token);
            JSONArray files = remote.getJSONArray("files");
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot create " + directory);
            }
            Files.deleteIfExists(new File(directory, ASSET_INFO).toPath());
            for (int i = 0; i < files.length(); i++) {
                if (cancelled) {
                    delegate.onAssetUpdateError("The update was cancelled");
                    return;
                }
                String name = files.getString(i);
                byte[] data = TrainerUtil.request("GET", assetUrl() + "/files/" + TrainerUtil.encode(name), token, null);
                Files.write(new File(directory, name).toPath(), data);
                delegate.onAssetDownloadProgress(name, (i + 1) / (float) files.length());
            }
            JSONObject info = new JSONObject()
                    .put("assetID", remote.optString("assetID", assetId))
                    .put("assetVersion", remote.getString("assetVersion"))
                    .put("files", files);
            Files.write(new File(directory, ASSET_INFO).toPath(), info.toString().getBytes(StandardCharsets.UTF_8));
            delegate.onAssetUpdateFinished();
        } catch (AssetException | JSONException | IOException e) {
            delegate.onAssetUpdateError(e.getMessage());
        }
    }

    private String assetUrl() throws AssetException, JSONException {
        return TrainerUtil.apiUrl(new JSONObject(contextJson)) + "/asset/" + TrainerUtil.encode(assetId);
    }

    private JSONObject fetchAssetInfo(String token) throws AssetException, JSONException {
        byte[] response = TrainerUtil.request("GET", assetUrl(), token, null);
        return new JSONObject(new String(response, StandardCharsets.UTF_8));
    }

    private JSONObject readLocalInfo() {
        File info = new File(directory, ASSET_INFO);
        if (info.isFile()) {
            try {
                return new JSONObject(new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
}

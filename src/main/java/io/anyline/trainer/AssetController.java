/*
 * Manages one local asset directory and the AssetService that checks for and downloads updates
 * into it. setupAssetUpdate() must run first: it derives the directory under the app's files dir
 * from the asset context and creates the service with this object as its delegate. The service's
 * callbacks are then forwarded to the caller's IAssetDelegate. Update, check, cancel, backup,
 * restore and delete work is submitted to AnylineWorkerThreadPool, so those methods return before
 * the work is done. The backup copy lives beside the directory at path plus "_bak".
 */
package io.anyline.trainer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import at.nineyards.anyline.core.ArgumentException;
import at.nineyards.anyline.core.AssetDelegate;
import at.nineyards.anyline.core.AssetService;

import com.google.common.base.Preconditions;

import io.anyline.AnylineWorkerThreadPool;
import io.anyline.products.ProductContext;
import io.anyline.util.AssetUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;

public class AssetController extends AssetDelegate {
    private final String logTag;
    private AssetContext assetContext;
    private AssetService assetService;
    private IAssetDelegate assetDelegate;
    private String reportingValues;
    /**
     * Set once by lockUpdate(); no method here clears it, and setupAssetUpdate() refuses to run
     * while it is set.
     */
    private boolean updateLocked;
    private String filesDir;
    /**
     * Public and mutable; setupAssetUpdate() and setPath() overwrite it, and the backup path is
     * derived from its value at call time.
     */
    public String path;
    /**
     * Held only while the File is built and the task is submitted; the copy or delete itself runs
     * on a pool thread after the lock is released.
     */
    private final Object lock;

    public AssetController(Context context, String assetPath) {
        this.logTag = this.getClass().getName();
        this.updateLocked = false;
        this.lock = new Object();
        this.filesDir = context.getFilesDir().getPath();
        this.path = assetPath;
    }

    private String getBackupPath() {
        return this.path + "_bak";
    }

    public boolean areLocalAssetsAvailable() {
        boolean result;
        // With a service, assets count as available when its files JSON is a non-empty array:
        // "[\"a.bin\"]" gives true, while "[]" or unparsable text gives false.
        if (this.assetService != null) {
            String assetFilesJsonString = this.assetService.getFilesJsonString();

            try {
                JSONArray filesJsonArray = new JSONArray(assetFilesJsonString);
                return filesJsonArray.length() > 0;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            result = false;
            // Without a service, the directory at path is scanned for a file named asset.info;
            // listFiles returns null when path is not a readable directory, which gives false.
            File[] files = new File(this.path).listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    Log.d("BLABLA", file.getName());
                    if (file.getName().equals("asset.info")) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }
    }

    public void cancelUpdate() {
        // Does nothing when the task runs if no service has been set up.
        AnylineWorkerThreadPool.getInstance().execute(() -> {
                this.doCancelUpdate();
            });
    }

    public void checkForUpdates() {
        AnylineWorkerThreadPool.getInstance().execute(() -> {
            this.doCheckForUpdates();
        });
    }

    public void createBackup() {
        synchronized (this.lock) {
            // The File is captured now, so a later path change does not redirect this backup; the
            // copy happens only if it is a directory when the task runs, and an IOException is
            // only logged.
            File assetDirectory = new File(this.path);
            AnylineWorkerThreadPool.getInstance().execute(() -> {
                AssetController.this.createBackupFrom(assetDirectory);
            });
        }
    }

    private void createBackupFrom(File assetDirectory) {
        if (assetDirectory.isDirectory()) {
            try {
                File backupFile = new File(this.getBackupPath());
                AssetUtil.copyDirectory(assetDirectory, backupFile);
            } catch (IOException e) {
                Log.e(this.logTag, "Unable to create backup");
            }
        }
    }

    /**
     * Returns false in every case; whether the backup gets deleted is not reported back.
     */
    public boolean deleteBackup() {
        synchronized (this.lock) {
            File assetBackup = new File(this.getBackupPath());
            if (assetBackup.exists()) {
                synchronized (this.lock) {
                    AnylineWorkerThreadPool.getInstance().execute(() -> AssetController.deleteAssetDirectory(assetBackup));
                }
            }

            return false;
        }
    }

    public boolean deleteLocalAssets() {
        synchronized (this.lock) {
            File path = new File(this.path);
            if (path.exists()) {
                // Deletion runs on the pool; the return value is false whether or not it was
                // scheduled.
                AnylineWorkerThreadPool.getInstance().execute(() -> AssetController.deleteLocalDirectory(path));
            }

            return false;
        }
    }

    private void doCancelUpdate() {
        if (this.assetService != null) {
            this.assetService.cancel();
        }

    }

    private void doCheckForUpdates() {
        try {
            // Any exception, including a NullPointerException when setupAssetUpdate() has not run,
            // is printed and swallowed.
            this.assetService.checkForUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void doUpdateAssets() {
        try {
            this.assetService.update();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static Boolean deleteLocalDirectory(File directory) throws Exception {
        return AssetUtil.deleteDirectory(directory);
    }

    private static Boolean deleteAssetDirectory(File asset) throws Exception {
        return AssetUtil.deleteDirectory(asset);
    }

    public List<String> getAssetFiles() {
        ArrayList<String> files = new ArrayList<>();
        // Needs a set-up service; "[\"a.bin\",\"b.json\"]" gives [a.bin, b.json], and a parse
        // failure gives an empty list.
        String assetFilesJsonString = this.assetService.getFilesJsonString();

        try {
            JSONArray filesJsonArray = new JSONArray(assetFilesJsonString);

            for(int i = 0; i < filesJsonArray.length(); ++i) {
                files.add(filesJsonArray.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return files;
    }

    public String getAssetId() {
        // This getter and getAssetVersion() read the service's local values and return null before
        // setup or after reset.
        return this.assetService != null ? this.assetService.getLocalValue("assetID") : null;
    }

    public String getAssetVersion() {
        return this.assetService != null ? this.assetService.getLocalValue("assetVersion") : null;
    }

    public String getPath() {
        return this.path;
    }

    public String getReportingValues() {
        // Refreshes the cached value from the service while active; otherwise returns the last
        // cached value or whatever setReportingValues stored.
        if (this.assetService != null && this.assetContext != null) {
            this.reportingValues = this.assetService.getReportingValues();
        }

        return this.reportingValues;
    }

    public boolean isActive() {
        return this.assetContext != null && this.assetService != null;
    }

    public boolean isUpdateLocked() {
        return this.updateLocked;
    }

    public void lockUpdate() {
        // A second call throws, so the lock can be taken only once per instance.
        if (this.updateLocked) {
            throw new IllegalStateException("The AssetController cannot be locked in this state.");
        } else {
            this.updateLocked = true;
        }
    }

    /**
     * These four callbacks forward to assetDelegate, which setupAssetUpdate() sets and
     * resetAssetUpdate() clears; a callback arriving while it is null throws NullPointerException.
     */
    @Override
    public void onAssetDownloadProgress(String fileName, float progress) {
        this.assetDelegate.onAssetDownloadProgress(fileName, progress);
    }

    @Override
    public void onAssetUpdateAvailable(boolean isAvailable) {
        this.assetDelegate.onAssetUpdateAvailable(isAvailable);
    }

    @Override
    public void onAssetUpdateError(String errorDescription) {
        this.assetDelegate.onAssetUpdateError(errorDescription);
    }

    @Override
    public void onAssetUpdateFinished() {
        this.assetDelegate.onAssetUpdateFinished();
    }

    public void resetAssetUpdate() {
        // Clears nothing unless all three fields are set; path, reportingValues and the lock flag
        // are left untouched.
        if (this.assetService != null && this.assetContext != null && this.assetDelegate != null) {
            this.assetService = null;
            this.assetContext = null;
            this.assetDelegate = null;
        }

    }

    public void restoreBackup() {
        synchronized (this.lock) {
            File assetBackup = new File(this.getBackupPath());
            // Existence is checked now; the copy over the asset directory runs on the pool, and an
            // IOException is only logged.
            if (assetBackup.exists()) {
                AnylineWorkerThreadPool.getInstance().execute(() -> {
                    AssetController.this.restoreFromBackup(assetBackup);
                });
            }

        }
    }

    private void restoreFromBackup(File assetBackup) {
        File assetDirectory = new File(this.path);

        try {
            AssetUtil.copyDirectory(assetBackup, assetDirectory);
        } catch (IOException e) {
            Log.e(this.logTag, "Unable to restore backup");
        }

    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setReportingValues(String values) {
        this.reportingValues = values;
    }

    public void setupAssetUpdate(AssetContext assetContext, IAssetDelegate assetDelegate) {
        // The lock check comes first, so a locked controller throws IllegalStateException even
        // when the arguments are also bad.
        Preconditions.checkState(!this.updateLocked, "This AssetController is locked and cannot be updated.");
        Preconditions.checkArgument(assetContext != null, "AssetContext can't be null");
        Preconditions.checkArgument(assetDelegate != null);
        // These two are assigned before the path is derived, so an unsupported context type leaves
        // them set while path and assetService keep their previous values.
        this.assetContext = assetContext;
        this.assetDelegate = assetDelegate;
        String assetContextString = assetContext.toJSONObject().toString();
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(this.filesDir).append("/");
        String stage = Preconditions.checkNotNull(assetContext).getStage();
        String pathName = null;
        // A non-empty asset id names the directory; otherwise the project id or product id does,
        // followed by "_" and the stage when the stage is non-empty. For example, a ProductContext
        // for METER with stage "beta" gives filesDir + "/meter_beta".
        if (!TextUtils.isEmpty(assetContext.getAssetId())) {
            pathName = assetContext.getAssetId();
        } else if (assetContext instanceof ProjectContext) {
            ProjectContext context = (ProjectContext)assetContext;
            pathName = context.getProjectId();
            if (!TextUtils.isEmpty(stage)) {
                pathName = String.format("%s_%s", pathName, stage);
            }
        } else if (assetContext instanceof ProductContext) {
            ProductContext context = (ProductContext)assetContext;
            pathName = context.getProduct().getProduct();
            if (!TextUtils.isEmpty(stage)) {
                pathName = String.format("%s_%s", pathName, stage);
            }
        } else {
            throw new NoSuchElementException(String.format("The type %s is not supported", assetContext.getClass()));
        }

        pathBuilder.append(pathName);
        this.path = pathBuilder.toString();

        try {
            // The service receives the context as JSON, the derived path and this object as
            // delegate; an ArgumentException is rethrown as a RuntimeException that carries only
            // its message.
            this.assetService = new AssetService(assetContextString, this.path, this);
        } catch (ArgumentException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void updateAssets() {
        synchronized (this.lock) {
            // Failures of the update are printed and swallowed by doUpdateAssets().
            AnylineWorkerThreadPool.getInstance().execute(() -> {
                this.doUpdateAssets();
            });
        }

    }
}

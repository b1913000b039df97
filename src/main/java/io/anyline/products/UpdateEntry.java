package io.anyline.products;

import android.content.Context;

import io.anyline.trainer.AssetContext;
import io.anyline.trainer.AssetController;
import io.anyline.trainer.IAssetDelegate;

/**
 * One asset update of AnylineUpdater. It starts with a check; when the server has another version,
 * the installed asset is backed up and the new one downloaded. After success the backup is deleted,
 * after a failure it is restored (and then deleted). The controller's pool runs these steps in
 * order.
 */
class UpdateEntry implements IAssetDelegate {

    private final AssetContext assetContext;
    private final IAnylineUpdateDelegate delegate;
    private final AssetController controller;

    UpdateEntry(Context context, AssetContext assetContext, IAnylineUpdateDelegate delegate) {
        this.assetContext = assetContext;
        this.delegate = delegate;
        // Each entry has its own controller, so the backup it creates and restores is that of this
        // asset.
        this.controller = new AssetController(context, null);
        controller.setupAssetUpdate(assetContext, this);
        // The setup must come first, since the check reports to this entry as its delegate.
        controller.checkForUpdates();
    }

    AssetContext getAssetContext() {
        return assetContext;
    }

    AssetController getController() {
        return controller;
    }

    @Override
    public void onAssetDownloadProgress(String fileName, float progress) {
        delegate.onUpdateProgress(fileName, progress);
    }

    @Override
    public void onAssetUpdateAvailable(boolean isAvailable) {
        if (isAvailable) {
            // The backup is made before the download so that onAssetUpdateError can roll back to
            // it.
            controller.createBackup();
            controller.updateAssets();
        } else {
            // No newer version counts as finished, as IAnylineUpdateDelegate documents.
            delegate.onUpdateFinished();
        }
    }

    @Override
    public void onAssetUpdateError(String errorDescription) {
        // Restore before delete; the other order would lose the old asset.
        controller.restoreBackup();
        controller.deleteBackup();
        delegate.onUpdateError(errorDescription);
    }

    @Override
    public void onAssetUpdateFinished() {
        controller.deleteBackup();
        delegate.onUpdateFinished();
    }
}

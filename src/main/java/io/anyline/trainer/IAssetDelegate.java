package io.anyline.trainer;

/**
 * Told by an AssetController how an asset check or update goes.
 */
public interface IAssetDelegate {

    void onAssetDownloadProgress(String fileName, float progress);

    void onAssetUpdateAvailable(boolean isAvailable);

    void onAssetUpdateError(String errorDescription);

    void onAssetUpdateFinished();
}

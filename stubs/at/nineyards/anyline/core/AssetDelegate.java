// Stand-in for the native engine binding's asset delegate (the engine is not part of this
// project): the callbacks through which AssetService reports a check or a download.
package at.nineyards.anyline.core;

public abstract class AssetDelegate {

    public abstract void onAssetDownloadProgress(String fileName, float progress);

    public abstract void onAssetUpdateAvailable(boolean isAvailable);

    public abstract void onAssetUpdateError(String errorDescription);

    public abstract void onAssetUpdateFinished();
}

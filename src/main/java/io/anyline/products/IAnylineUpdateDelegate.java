package io.anyline.products;

/**
 * Told by AnylineUpdater how the update of an asset goes. The calls come from a background thread.
 */
public interface IAnylineUpdateDelegate {

    /**
     * UI updates must be posted to the main thread from here.
     */
    void onUpdateProgress(String fileName, float progress);

    void onUpdateError(String error);

    /**
     * The newest asset is installed, either just now or already before.
     */
    void onUpdateFinished();
}

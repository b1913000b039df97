// Stand-in for the native engine binding's AssetException (the engine is not part of this
// project): a trainer or asset request that failed.
package at.nineyards.anyline.core;

public class AssetException extends Exception {

    public AssetException(String message) {
        super(message);
    }

    public AssetException(String message, Throwable cause) {
        super(message, cause);
    }
}

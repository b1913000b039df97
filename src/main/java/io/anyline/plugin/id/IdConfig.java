package io.anyline.plugin.id;

/**
 * Base of the ID configurations: the minimum confidences per field (C), the scan options per
 * field (S), the overall minimum confidence and face detection.
 */
public class IdConfig<C, S> {

    /**
     * Passed on by IdScanPlugin only when it is an IDFieldConfidences.
     */
    protected C idMinFieldConfidences;
    /**
     * Passed on by IdScanPlugin only when it is an IDFieldScanOptions.
     */
    protected S idFieldScanOptions;
    /**
     * -1 until set, which leaves the engine's default.
     */
    private int minConfidence = -1;
    /**
     * Sent as "faceDetection" on every ID plugin, so false is sent when unset.
     */
    private boolean faceDetectionEnabled;

    public IdConfig() {
    }

    public C getIdMinFieldConfidences() {
        return idMinFieldConfidences;
    }

    public void setIdMinFieldConfidences(C idMinFieldConfidences) {
        this.idMinFieldConfidences = idMinFieldConfidences;
    }

    public S getIdFieldScanOptions() {
        return idFieldScanOptions;
    }

    public void setIdFieldScanOptions(S idFieldScanOptions) {
        this.idFieldScanOptions = idFieldScanOptions;
    }

    public int getMinConfidence() {
        return minConfidence;
    }

    /**
     * A negative value means the engine's default is used.
     */
    public void setMinConfidence(int minConfidence) {
        this.minConfidence = minConfidence;
    }

    public boolean isFaceDetectionEnabled() {
        return faceDetectionEnabled;
    }

    public void enableFaceDetection(boolean faceDetectionEnabled) {
        this.faceDetectionEnabled = faceDetectionEnabled;
    }
}

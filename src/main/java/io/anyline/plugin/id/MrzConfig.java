/*
 * Holds two MRZ scanning flags, strict mode and cropping and transforming the ID, both false until
 * their setters change them; the getters return the stored values.
 */
package io.anyline.plugin.id;

/**
 * Configuration class for scanning and extracting the MRZ
 * of ID documents.
 */

public class MrzConfig extends IdConfig {
    private boolean strictMode = false;

    private boolean cropAndTransformID = false;

    public boolean isCropAndTransformID() {
        return cropAndTransformID;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public void setCropAndTransformID(boolean cropAndTransformID) {
        this.cropAndTransformID = cropAndTransformID;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

}

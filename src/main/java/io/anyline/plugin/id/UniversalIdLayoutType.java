package io.anyline.plugin.id;

/**
 * The layout types of the universal ID plugin; {@link #getType()} is the key of the type in the
 * "allowedLayouts" config.
 */
public enum UniversalIdLayoutType {
    /**
     * The constants may be renamed, but the strings must stay equal to the config keys.
     */
    MRZ("mrz"),
    DRIVING_LICENSE("drivingLicense"),
    ID_FRONT("idFront");

    private final String type;

    UniversalIdLayoutType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

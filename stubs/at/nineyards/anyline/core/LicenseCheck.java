// Stand-in for the native engine's licence check (the engine is not part of this project). It keeps
// the key that AnylineSDK.init hands it, but has no way to verify any key, so it never reports a
// valid licence: the watermark and the popup are always shown and getLicenseString always throws.
package at.nineyards.anyline.core;

public class LicenseCheck {

    private static final LicenseCheck INSTANCE = new LicenseCheck();

    private volatile String licenseKey;

    private LicenseCheck() {
    }

    public static LicenseCheck getInstance() {
        return INSTANCE;
    }

    public void init(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public boolean showWatermark() {
        return true;
    }

    public boolean showPopup() {
        return true;
    }

    /**
     * The licence's JSON text. No key can be verified here, so this always throws: with no key set
     * because none was given, otherwise because the key cannot be checked.
     */
    public String getLicenseString() throws LicenseException {
        String key = licenseKey;
        if (key == null || key.trim().isEmpty()) {
            throw new LicenseException(exception_error_codes.LicenseNotInitialized.swigValue(),
                    "No licence key was set");
        }
        throw new LicenseException(exception_error_codes.LicenseKeyInvalid.swigValue(),
                "The licence key could not be verified");
    }
}

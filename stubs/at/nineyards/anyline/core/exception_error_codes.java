// Stand-in for the native engine binding's error code enum (the engine is not part of this
// project), in the binding's style with swigValue().
package at.nineyards.anyline.core;

public enum exception_error_codes {
    LicenseNotInitialized(2001),
    LicenseKeyInvalid(2002);

    private final int swigValue;

    exception_error_codes(int swigValue) {
        this.swigValue = swigValue;
    }

    public int swigValue() {
        return swigValue;
    }
}

// Stand-in for the native engine binding's LicenseException (the engine is not part of this
// project): raised when no valid licence allows a run.
package at.nineyards.anyline.core;

public class LicenseException extends AnylineException {

    public LicenseException(int code, String reason) {
        super(code, reason);
    }
}

// Stand-in for the native engine binding's AnylineException (the engine is not part of this
// project): an engine error with its code and reason.
package at.nineyards.anyline.core;

public class AnylineException extends Exception {

    private final int code;

    public AnylineException(int code, String reason) {
        super(reason);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String reason() {
        return getMessage();
    }
}

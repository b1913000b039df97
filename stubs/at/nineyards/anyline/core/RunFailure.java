// Stand-in for the native engine binding's RunFailure (the engine is not part of this project):
// the code and text of a run that produced no result.
package at.nineyards.anyline.core;

public class RunFailure {

    private final int code;
    private final String text;

    public RunFailure(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}

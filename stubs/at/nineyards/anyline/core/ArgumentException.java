// Stand-in for the native engine binding's ArgumentException (the engine is not part of this
// project): an argument the engine cannot work with.
package at.nineyards.anyline.core;

public class ArgumentException extends Exception {

    public ArgumentException(String message) {
        super(message);
    }
}

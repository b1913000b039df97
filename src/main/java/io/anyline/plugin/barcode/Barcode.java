package io.anyline.plugin.barcode;

/**
 * One decoded barcode: its text and its format.
 */
public class Barcode {

    private final String value;
    private final BarcodeFormat format;

    public Barcode(String value, BarcodeFormat format) {
        this.value = value;
        this.format = format;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null if the decoder named a format this enum does not know.
     */
    public BarcodeFormat getFormat() {
        return format;
    }
}

package io.anyline.plugin.barcode;

/**
 * One decoded barcode: its text.
 */
public class Barcode {

    private final String value;

    /**
     * No check is made for a null or empty value.
     */
    public Barcode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

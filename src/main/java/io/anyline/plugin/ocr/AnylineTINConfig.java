/*
 * Holds the TIN scan options: a scan mode that defaults to FLEXIBLE and an upside-down mode that
 * defaults to AUTO. Either can be set through the setters or read from a JSON object whose string
 * values name enum constants.
 */
package io.anyline.plugin.ocr;

import org.json.JSONObject;

public class AnylineTINConfig extends AnylineOcrBaseConfig {
    private TINScanMode scanMode = TINScanMode.FLEXIBLE;
    private TINUpsideDownMode upsideDownMode;

    public AnylineTINConfig() {
        super();
        this.upsideDownMode = TINUpsideDownMode.AUTO;
    }

    public TINScanMode getScanMode() {
        return scanMode;
    }

    public TINUpsideDownMode getUpsideDownMode() {
        return upsideDownMode;
    }

    public void setScanMode(TINScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public void setUpsideDownMode(TINUpsideDownMode upsideDownMode) {
        this.upsideDownMode = upsideDownMode;
    }

    public AnylineTINConfig(JSONObject json) {
        this.upsideDownMode = TINUpsideDownMode.AUTO;

        String scanModeString = json.optString("scanMode");
        String upsideDownModeString = json.optString("upsideDownMode");

        // optString yields an empty string for a missing key, so an absent or empty value keeps
        // the default. Any other text is upper-cased, so "standard" selects STANDARD, while an
        // unknown name makes valueOf throw IllegalArgumentException.
        if (scanModeString != null && !scanModeString.equals("")) {
            setScanMode(TINScanMode.valueOf(scanModeString.toUpperCase()));
        }

        if (upsideDownModeString != null && !upsideDownModeString.isEmpty()) {
            setUpsideDownMode(TINUpsideDownMode.valueOf(upsideDownModeString.toUpperCase()));
        }
    }

    public enum TINScanMode {
        STANDARD,
        FLEXIBLE
    }

    public enum TINUpsideDownMode {
        DISABLED,
        ENABLED,
        AUTO
    }
}

package io.anyline.view;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The flash button of the scan view, read from the view config's "flash" object, e.g.
 * {"mode": "manual"}. Without one there is no flash button.
 */
public class FlashViewConfig {

    /**
     * NONE: no button; MANUAL: the button toggles the torch; AUTO: the brightness switches it too.
     */
    public enum FlashMode {
        NONE, MANUAL, AUTO
    }

    private FlashMode mode = FlashMode.NONE;

    public FlashViewConfig(JSONObject json) {
        if (json == null) {
            return;
        }
        if (json.has("mode")) {
            // Any case is accepted, uppercased with the US locale. An unknown name makes valueOf
            // throw IllegalArgumentException.
            mode = FlashMode.valueOf(json.optString("mode").toUpperCase(Locale.US));
        }
    }

    public FlashMode getMode() {
        return mode;
    }
}

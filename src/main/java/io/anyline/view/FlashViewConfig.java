package io.anyline.view;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The flash button of the scan view, read from the view config's "flash" object, e.g.
 * {"mode": "manual", "alignment": "top_left"}. Without one there is no flash button.
 */
public class FlashViewConfig {

    /**
     * NONE: no button; MANUAL: the button toggles the torch; AUTO: the brightness switches it too.
     */
    public enum FlashMode {
        NONE, MANUAL, AUTO
    }

    /**
     * The corner the button sits in.
     */
    public enum FlashAlignment {
        TOP_LEFT, BOTTOM_RIGHT
    }

    private FlashMode mode = FlashMode.NONE;
    private FlashAlignment alignment = FlashAlignment.BOTTOM_RIGHT;

    public FlashViewConfig(JSONObject json) {
        if (json == null) {
            return;
        }
        if (json.has("mode")) {
            mode = FlashMode.valueOf(json.optString("mode").toUpperCase(Locale.US));
        }
        if (json.has("alignment")) {
            alignment = FlashAlignment.valueOf(json.optString("alignment").toUpperCase(Locale.US));
        }
    }

    public FlashMode getMode() {
        return mode;
    }

    public FlashAlignment getAlignment() {
        return alignment;
    }
}

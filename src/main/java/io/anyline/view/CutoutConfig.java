package io.anyline.view;

import android.content.Context;

import io.anyline.camera.VisualFeedbackConfig;
import io.anyline.util.DimensUtil;
import io.anyline.util.NumUtil;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The cutout of a scan view plugin, read from the view config's "cutoutConfig" object, e.g.
 * {"style": "rect", "alignment": "center", "width": 720, "ratioFromSize": {"width": 4, "height": 1},
 * "maxWidthPercent": "80%", "maxHeightPercent": "80%", "offset": {"x": 0, "y": 0},
 * "cropPadding": {"x": 0, "y": 0}, "strokeWidth": 2, "cornerRadius": 4, "strokeColor": "FFFFFF",
 * "outerColor": "000000", "outerAlpha": 0.3, "feedbackStrokeColor": "0099FF", "animation": "fade"}.
 * "width" and "cropPadding" are in camera frame pixels (a width of 0 takes the maximum), the offset,
 * stroke width and corner radius in dp; colours are hex strings without '#'. Absent keys (or a
 * null object) keep the defaults.
 */
public class CutoutConfig {

    /**
     * RECT is drawn by the web view page; the animated styles by the feedback view.
     */
    public enum CutoutStyle {
        RECT, ANIMATED_RECT, ANIMATED_CIRCLE
    }

    /**
     * Where the cutout sits vertically in the visible preview.
     */
    public enum CutoutAlignment {
        TOP, CENTER, TOP_HALF, BOTTOM_HALF, BOTTOM
    }

    private CutoutStyle style = CutoutStyle.RECT;
    private CutoutAlignment alignment = CutoutAlignment.CENTER;
    private VisualFeedbackConfig.AnimationStyle animationStyle = null;
    private int width = 0;
    /**
     * The default of 1 gives a square cutout.
     */
    private float ratio = 1f;
    private float maxWidthPercent = 80f;
    private float maxHeightPercent = 80f;
    private int offsetX = 0;
    private int offsetY = 0;
    private int cropPaddingX = 0;
    private int cropPaddingY = 0;
    private int strokeWidthDp = 2;
    private int cornerRadiusDp = 4;
    private String strokeColor = "FFFFFF";
    private String outerColor = "000000";
    private float outerAlpha = 0.3f;
    private String feedbackStrokeColor = null;

    public CutoutConfig(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        if (json.has("style")) {
            // valueOf throws IllegalArgumentException on an unknown name. Locale.US upper-cases
            // "rect" to "RECT" whatever the device locale.
            style = CutoutStyle.valueOf(json.optString("style").toUpperCase(Locale.US));
        }
        if (json.has("alignment")) {
            alignment = CutoutAlignment.valueOf(json.optString("alignment").toUpperCase(Locale.US));
        }
        if (json.has("animation")) {
            animationStyle = VisualFeedbackConfig.AnimationStyle.valueOf(json.optString("animation").toUpperCase(Locale.US));
        }
        // optInt keeps the current value when the key is absent or not a number.
        width = json.optInt("width", width);
        JSONObject ratioFromSize = json.optJSONObject("ratioFromSize");
        // The ratio is set only when the width is positive, which avoids dividing by zero. For
        // example, {"width": 4, "height": 1} gives 0.25; a missing height gives 1 / width.
        if (ratioFromSize != null && ratioFromSize.optDouble("width", 0) > 0) {
            ratio = (float) (ratioFromSize.optDouble("height", 1) / ratioFromSize.optDouble("width"));
        }
        maxWidthPercent = percent(json.opt("maxWidthPercent"), maxWidthPercent);
        maxHeightPercent = percent(json.opt("maxHeightPercent"), maxHeightPercent);
        JSONObject offset = json.optJSONObject("offset");
        if (offset != null) {
            offsetX = offset.optInt("x", offsetX);
            offsetY = offset.optInt("y", offsetY);
        }
        JSONObject cropPadding = json.optJSONObject("cropPadding");
        if (cropPadding != null) {
            cropPaddingX = cropPadding.optInt("x", cropPaddingX);
            cropPaddingY = cropPadding.optInt("y", cropPaddingY);
        }
        strokeWidthDp = json.optInt("strokeWidth", strokeWidthDp);
        cornerRadiusDp = json.optInt("cornerRadius", cornerRadiusDp);
        strokeColor = json.optString("strokeColor", strokeColor);
        outerColor = json.optString("outerColor", outerColor);
        // This value is not clamped here; the feedback view clamps it to 0..1 when drawing.
        outerAlpha = (float) json.optDouble("outerAlpha", outerAlpha);
        // This is null when the key is absent, so the feedback animation keeps the normal stroke
        // colour.
        feedbackStrokeColor = json.optString("feedbackStrokeColor", null);
    }

    /**
     * Takes 80, 80.5 or "80%"; anything else keeps the default.
     */
    private static float percent(Object value, float def) {
        try {
            // "80%" becomes 80. An absent key turns into the string "null", which is caught here
            // as unreadable and keeps the default.
            return NumUtil.asFloat(String.valueOf(value).replace("%", ""));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public CutoutStyle getStyle() {
        return style;
    }

    public CutoutAlignment getAlignment() {
        return alignment;
    }

    /**
     * Null when the config names no animation.
     */
    public VisualFeedbackConfig.AnimationStyle getAnimationStyle() {
        return animationStyle;
    }

    /**
     * The wanted cutout width in camera frame pixels; 0 means as wide as the maximum allows.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Height divided by width.
     */
    public float getRatio() {
        return ratio;
    }

    public float getMaxWidthPercent() {
        return maxWidthPercent;
    }

    public float getMaxHeightPercent() {
        return maxHeightPercent;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getCropPaddingX() {
        return cropPaddingX;
    }

    public int getCropPaddingY() {
        return cropPaddingY;
    }

    public int getStrokeWidthInDp() {
        return strokeWidthDp;
    }

    /**
     * Rounded to whole pixels.
     */
    public int getCutoutStrokeWidthInPix(Context context) {
        return Math.round(DimensUtil.dpToPx(context, strokeWidthDp));
    }

    public int getCornerRadiusInPix(Context context) {
        return Math.round(DimensUtil.dpToPx(context, cornerRadiusDp));
    }

    public String getCutoutStrokeColorString() {
        return strokeColor;
    }

    public String getCutoutOuterColorString() {
        return outerColor;
    }

    public float getAlphaFactor() {
        return outerAlpha;
    }

    /**
     * Null when the config sets none.
     */
    public String getFeedbackStrokeColorString() {
        return feedbackStrokeColor;
    }
}

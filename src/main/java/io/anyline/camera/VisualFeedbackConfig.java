package io.anyline.camera;

import android.content.Context;

import io.anyline.util.DimensUtil;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The visual feedback of a scan view plugin, read from the view config's "scanFeedback" object,
 * e.g. {"style": "CONTOUR_RECT", "strokeColor": "0099FF", "fillColor": "220099FF",
 * "strokeWidth": 2, "cornerRadius": 2, "animation": "FADE", "animationDuration": 250,
 * "beepOnResult": true, "vibrateOnResult": true}.
 * Colours are hex strings without '#', as RRGGBB or AARRGGBB; widths and radii are in dp.
 */
public class VisualFeedbackConfig {

    /**
     * How found objects are drawn: as one rect, or as the contours' boxes, points or underlines.
     */
    public enum FeedbackStyle {
        /**
         * getValue hands on these ints, so keep them when reordering or adding constants.
         */
        RECT(0), CONTOUR_RECT(1), CONTOUR_POINT(2), CONTOUR_UNDERLINE(3);

        private final int value;

        FeedbackStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * How the feedback appears and goes.
     */
    public enum AnimationStyle {
        FADE(1);

        private final int value;

        AnimationStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private FeedbackStyle feedbackStyle = FeedbackStyle.RECT;
    /**
     * Null means no animation, as in a config without an "animation" key.
     */
    private AnimationStyle animationStyle = null;
    private String strokeColor = "0099FF";
    /**
     * AARRGGBB: alpha 0x22 = 34 of 255, about 13% opacity of the stroke colour.
     */
    private String fillColor = "220099FF";
    private int strokeWidthDp = 2;
    private int cornerRadiusDp = 2;
    private int animationDuration = 0;
    /**
     * Not read from JSON, so it is always 100 here.
     */
    private int redrawTimeout = 100;
    private boolean beepOnResult = false;
    private boolean vibrateOnResult = false;

    /**
     * The defaults above.
     */
    public VisualFeedbackConfig() {
    }

    /**
     * Reads the given "scanFeedback" object; a missing key keeps the default.
     * An unknown style or animation name throws IllegalArgumentException.
     */
    public VisualFeedbackConfig(JSONObject json) {
        if (json.has("style")) {
            // Upper-cased with Locale.US, so "contour_point" still matches under a locale with its
            // own case rules for 'i'.
            feedbackStyle = FeedbackStyle.valueOf(json.optString("style").toUpperCase(Locale.US));
        }
        if (json.has("animation")) {
            animationStyle = AnimationStyle.valueOf(json.optString("animation").toUpperCase(Locale.US));
        }
        // The default applies only when the key is missing or null; a number there is turned into
        // its string.
        strokeColor = json.optString("strokeColor", strokeColor);
        fillColor = json.optString("fillColor", fillColor);
        // optInt also takes numeric strings and truncates decimals: 2.7 gives 2.
        strokeWidthDp = json.optInt("strokeWidth", strokeWidthDp);
        cornerRadiusDp = json.optInt("cornerRadius", cornerRadiusDp);
        animationDuration = json.optInt("animationDuration", animationDuration);
        beepOnResult = json.optBoolean("beepOnResult", beepOnResult);
        vibrateOnResult = json.optBoolean("vibrateOnResult", vibrateOnResult);
    }

    public FeedbackStyle getFeedbackStyle() {
        return feedbackStyle;
    }

    /**
     * Null when the config names no animation.
     */
    public AnimationStyle getAnimationStyle() {
        return animationStyle;
    }

    public String getStrokeColorString() {
        return strokeColor;
    }

    public String getFillColorString() {
        return fillColor;
    }

    public int getStrokeWidthInPix(Context context) {
        // The float from dpToPx is rounded to the nearest whole pixel, with .5 rounding up.
        return Math.round(DimensUtil.dpToPx(context, strokeWidthDp));
    }

    public int getCornerRadiusInDp() {
        return cornerRadiusDp;
    }

    public int getCornerRadiusInPix(Context context) {
        return Math.round(DimensUtil.dpToPx(context, cornerRadiusDp));
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public int getRedrawTimeout() {
        return redrawTimeout;
    }

    public boolean isBeepOnResult() {
        return beepOnResult;
    }

    public boolean isVibrateOnResult() {
        return vibrateOnResult;
    }
}

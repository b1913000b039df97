package io.anyline.view;

import android.content.Context;

import io.anyline.camera.VisualFeedbackConfig;
import io.anyline.opencv.core.Rect;

import org.json.JSONObject;

/**
 * The settings of one view plugin, read from its "viewPlugin" object: "cutoutConfig" (defaults
 * when absent), "scanFeedback" (no visual feedback when absent), "cancelOnResult" and
 * "delayStartScanTime" (ms, 0 = none). A null object gives the defaults. The scale and the crop
 * rect are reported by the running plugin.
 */
public class ScanViewPluginConfig {

    private final CutoutConfig cutoutConfig;
    private final VisualFeedbackConfig visualFeedbackConfig;
    /**
     * Not final, because setCancelOnResult can change it after the config is read.
     */
    private boolean cancelOnResult;
    private final double delayStartScanTime;
    /**
     * Stays 1 until the plugin reports its resize factor. A plugin working on a 960-wide copy of a
     * 1920-wide frame gives 2.
     */
    private float scale = 1f;
    private Rect reportedCropRect;

    public ScanViewPluginConfig(Context context, JSONObject json) {
        if (json == null) {
            // An empty object gives every key its default, so a null config reads the same as {}.
            json = new JSONObject();
        }
        // CutoutConfig gets null when the key is absent.
        cutoutConfig = new CutoutConfig(context, json.optJSONObject("cutoutConfig"));
        JSONObject scanFeedback = json.optJSONObject("scanFeedback");
        visualFeedbackConfig = scanFeedback != null ? new VisualFeedbackConfig(scanFeedback) : null;
        cancelOnResult = json.optBoolean("cancelOnResult", false);
        // Also 0 when the value is present but not a number.
        delayStartScanTime = json.optDouble("delayStartScanTime", 0);
    }

    public CutoutConfig getCutoutConfig() {
        return cutoutConfig;
    }

    /**
     * Null when the config has no "scanFeedback".
     */
    public VisualFeedbackConfig getVisualFeedbackConfig() {
        return visualFeedbackConfig;
    }

    public boolean isCancelOnResult() {
        return cancelOnResult;
    }

    public void setCancelOnResult(boolean cancelOnResult) {
        this.cancelOnResult = cancelOnResult;
    }

    public double getDelayStartScanTime() {
        return delayStartScanTime;
    }

    /**
     * Frame pixels per pixel of the image the plugin works on (its resize factor).
     */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * The crop rect the running plugin last reported, or null.
     */
    public Rect getReportedCropRect() {
        return reportedCropRect;
    }

    public void setReportedCropRect(Rect reportedCropRect) {
        this.reportedCropRect = reportedCropRect;
    }
}

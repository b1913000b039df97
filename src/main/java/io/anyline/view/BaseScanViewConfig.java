package io.anyline.view;

import android.content.Context;

import org.json.JSONObject;

/**
 * The settings of the scan view itself, read from the whole view config: its "camera" and
 * "flash" objects (defaults when absent).
 */
public class BaseScanViewConfig {

    private final ScanViewCameraConfig scanViewCameraConfig;
    private final FlashViewConfig flashViewConfig;

    public BaseScanViewConfig(Context context, JSONObject json) {
        // A null config or a missing object passes null, which the class comment says leaves all
        // defaults.
        scanViewCameraConfig = new ScanViewCameraConfig(json != null ? json.optJSONObject("camera") : null);
        flashViewConfig = new FlashViewConfig(json != null ? json.optJSONObject("flash") : null);
    }

    public ScanViewCameraConfig getScanViewCameraConfig() {
        return scanViewCameraConfig;
    }

    public FlashViewConfig getFlashViewConfig() {
        return flashViewConfig;
    }
}

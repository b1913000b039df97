// Stand-in for the SDK's telemetry reporting service (an outside service, not part of this
// project): it only logs what would be reported.
package io.anyline.reporter;

import android.content.Context;
import android.util.Log;

public class ReportingService {

    private static final String TAG = ReportingService.class.getSimpleName();
    private static ReportingService instance;

    private volatile boolean cameraFeaturesReported;

    private ReportingService() {
    }

    public static synchronized ReportingService getInstance(Context context) {
        if (instance == null) {
            instance = new ReportingService();
        }
        return instance;
    }

    /**
     * The camera features are reported once per process.
     */
    public boolean isCameraFeatureReportingRequired() {
        return !cameraFeaturesReported;
    }

    public void reportCameraFeatures(Object cameraFeatures) {
        cameraFeaturesReported = true;
        Log.i(TAG, "Camera features: " + cameraFeatures);
    }
}

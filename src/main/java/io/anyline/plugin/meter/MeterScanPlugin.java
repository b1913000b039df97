package io.anyline.plugin.meter;

import android.content.Context;

import io.anyline.plugin.AbstractScanPlugin;
import io.anyline.plugin.ScanResult;

/**
 * Scans meters. Its options go to the worker as the start variables "scanMode" (the mode's name),
 * "scanModeLicenseIdentifier" (the licence entry the mode needs), "serialNumberValidationRegex"
 * and "serialNumberCharWhitelist". The worker's output is delivered as the result as it is.
 */
public class MeterScanPlugin extends AbstractScanPlugin<ScanResult<Object>> {

    static final String WORKER_TYPE = "METER";

    private MeterScanMode scanMode;

    public MeterScanPlugin(Context context, String id) {
        super(context, WORKER_TYPE, id);
    }

    public void setScanMode(MeterScanMode scanMode) {
        this.scanMode = scanMode;
        // The worker gets the enum name, so renaming a MeterScanMode constant changes what it
        // receives.
        setStartVariable("scanMode", scanMode.name());
        // Both variables come from the same mode, so the mode and its licence entry always match
        // after this call.
        setStartVariable("scanModeLicenseIdentifier", scanMode.toLicenseStringIdentifier());
    }

    public MeterScanMode getScanMode() {
        return scanMode;
    }

    public void setSerialNumberValidationRegex(String serialNumberValidationRegex) {
        setStartVariable("serialNumberValidationRegex", serialNumberValidationRegex);
    }

    public void setSerialNumberCharWhitelist(String serialNumberCharWhitelist) {
        setStartVariable("serialNumberCharWhitelist", serialNumberCharWhitelist);
    }

    @Override
    protected ScanResult<Object> createScanResult(Object output) {
        // A null output gives no result instead of a result wrapping null.
        return output != null ? new ScanResult<>(output) : null;
    }
}

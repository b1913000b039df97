package io.anyline.plugin.licenseplate;

import android.content.Context;

import io.anyline.plugin.AbstractScanPlugin;
import io.anyline.plugin.ScanResult;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Scans licence plates. Its options go to the worker as the start variables "scanMode" (the
 * country code of the mode), "validationRegex" and "charWhitelist" (JSON objects, per country
 * code). The worker's output is delivered as the result as it is.
 */
public class LicensePlateScanPlugin extends AbstractScanPlugin<ScanResult<Object>> {

    static final String WORKER_TYPE = "LICENSE_PLATE";

    private LicensePlateScanMode scanMode;

    public LicensePlateScanPlugin(Context context, String id) {
        super(context, WORKER_TYPE, id);
    }

    /**
     * @return the object's keys and values as strings, in the object's order
     */
    public static Map<String, String> getMapFromJsonObject(JSONObject jsonObject) {
        // Values that are not strings come back as their text, e.g. the number 3 as "3".
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }

    /**
     * @param scanMode the country to scan (Auto: no specific country); null fails, so JsonParser
     *                 refuses a country that LicensePlateScanMode.lookup does not know
     */
    public void setScanMode(LicensePlateScanMode scanMode) {
        this.scanMode = scanMode;
        // The worker gets the mode's value string, not the enum name; the enum itself is kept for
        // getScanMode.
        setStartVariable("scanMode", scanMode.value);
    }

    public LicensePlateScanMode getScanMode() {
        return scanMode;
    }

    public void setValidationRegex(Map<String, String> validationRegex) {
        // The whole map is sent as one JSON text, e.g. key A with value x becomes {"A":"x"}.
        setStartVariable("validationRegex", new JSONObject(validationRegex).toString());
    }

    public void setCharWhiteList(Map<String, String> charWhiteList) {
        // The start variable is spelled charWhitelist, unlike the method name.
        setStartVariable("charWhitelist", new JSONObject(charWhiteList).toString());
    }

    @Override
    protected ScanResult<Object> createScanResult(Object output) {
        // A null output gives no result instead of a result wrapping null.
        return output != null ? new ScanResult<>(output) : null;
    }
}

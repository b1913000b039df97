package io.anyline.plugin.document;

import android.content.Context;

import io.anyline.plugin.AbstractScanPlugin;
import io.anyline.plugin.ScanResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans documents. Its options go to the worker as the start variables "documentRatios" (JSON
 * array), "maxDocumentRatioDeviation", "postProcessingEnabled" and "maxDocumentOutputResolution"
 * (JSON object with the "width" and "height" that are set). The worker's output is delivered as
 * the result as it is.
 */
public class DocumentScanPlugin extends AbstractScanPlugin<ScanResult<Object>> {

    static final String WORKER_TYPE = "DOCUMENT";

    public DocumentScanPlugin(Context context, String id) {
        super(context, WORKER_TYPE, id);
    }

    /**
     * @param documentRatios the height to width ratios of the documents to accept
     */
    public void setDocumentRatios(Double... documentRatios) {
        // For example, 1.414 gives "[1.414]". Null or no ratios give "[]". A null element throws
        // NullPointerException.
        JSONArray ratios = new JSONArray();
        try {
            for (Double ratio : documentRatios != null ? documentRatios : new Double[0]) {
                ratios.put(ratio.doubleValue());
            }
        } catch (JSONException e) {
            // A NaN or infinite ratio makes JSONArray throw; it surfaces as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        setStartVariable("documentRatios", ratios.toString());
    }

    public void setMaxDocumentRatioDeviation(double maxDocumentRatioDeviation) {
        setStartVariable("maxDocumentRatioDeviation", maxDocumentRatioDeviation);
    }

    public void setPostProcessingEnabled(boolean postProcessingEnabled) {
        setStartVariable("postProcessingEnabled", postProcessingEnabled);
    }

    /**
     * Limits the size of the output image; a NaN value leaves that dimension unlimited.
     */
    public void setMaxDocumentOutputResolution(double width, double height) {
        // For example, width 1000 and height NaN give {"width":1000}; both NaN give "{}".
        JSONObject resolution = new JSONObject();
        try {
            if (!Double.isNaN(width)) {
                resolution.put("width", width);
            }
            if (!Double.isNaN(height)) {
                resolution.put("height", height);
            }
        } catch (JSONException e) {
            // An infinite value is rejected by JSONObject and surfaces as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        setStartVariable("maxDocumentOutputResolution", resolution.toString());
    }

    @Override
    protected ScanResult<Object> createScanResult(Object output) {
        // Any non-null output is delivered unchanged; null delivers nothing.
        return output != null ? new ScanResult<>(output) : null;
    }
}

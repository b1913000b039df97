/*
 * Extends the OCR scan result with a map of top candidates, and every other constructor argument
 * goes unchanged to the OcrScanResult constructor.
 */
package io.anyline.plugin.ocr;

import android.graphics.PointF;

import io.anyline.models.AnylineImage;

import java.util.List;
import java.util.Map;

public class TINResult extends OcrScanResult {
    Map<String, String> topCandidates;

    public TINResult(String result, List<PointF> polygon, Integer confidence,
              AnylineImage fullImage, AnylineImage faceImage, String imageStorageId,
              AnylineImage correctedImage, Map<String, String> topCandidate, String extra) {
        super(result, polygon, confidence, fullImage, faceImage, imageStorageId, correctedImage, extra);
        // The caller's map is kept by reference, so later changes to it show through
        // getTopCandidates.
        this.topCandidates = topCandidate;
    }

    public Map<String, String> getTopCandidates() {
        return topCandidates;
    }
}

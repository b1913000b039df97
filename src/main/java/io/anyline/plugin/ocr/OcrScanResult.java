package io.anyline.plugin.ocr;

import android.graphics.PointF;

import io.anyline.models.AnylineImage;
import io.anyline.plugin.ScanResult;

import java.util.List;

/**
 * The text an OCR run read. Where and how sure, and the images of the run, are taken but not kept:
 * no caller reads them.
 */
public class OcrScanResult extends ScanResult<String> {

    /**
     * OcrScanPlugin passes null for every argument but result, which is fine since only result is
     * stored.
     */
    public OcrScanResult(String result, List<PointF> polygon, Integer confidence, AnylineImage fullImage,
                         AnylineImage faceImage, String imageStorageId, AnylineImage correctedImage, String extra) {
        super(result);
    }
}

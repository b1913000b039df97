package io.anyline.plugin.ocr;

import android.graphics.PointF;

import io.anyline.models.AnylineImage;
import io.anyline.plugin.ScanResult;

import java.util.List;

/**
 * The text an OCR run read, with where and how sure, and the images of the run.
 */
public class OcrScanResult extends ScanResult<String> {

    private final List<PointF> polygon;
    private final Integer confidence;
    private final AnylineImage fullImage;
    private final AnylineImage faceImage;
    private final String imageStorageId;
    private final AnylineImage correctedImage;
    private final String extra;

    public OcrScanResult(String result, List<PointF> polygon, Integer confidence, AnylineImage fullImage,
                         AnylineImage faceImage, String imageStorageId, AnylineImage correctedImage, String extra) {
        super(result);
        this.polygon = polygon;
        this.confidence = confidence;
        this.fullImage = fullImage;
        this.faceImage = faceImage;
        this.imageStorageId = imageStorageId;
        this.correctedImage = correctedImage;
        this.extra = extra;
    }

    public List<PointF> getPolygon() {
        return polygon;
    }

    public Integer getConfidence() {
        return confidence;
    }

    public AnylineImage getFullImage() {
        return fullImage;
    }

    public AnylineImage getFaceImage() {
        return faceImage;
    }

    public String getImageStorageId() {
        return imageStorageId;
    }

    public AnylineImage getCorrectedImage() {
        return correctedImage;
    }

    public String getExtra() {
        return extra;
    }
}

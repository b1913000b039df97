package io.anyline.plugin.document;

import android.graphics.PointF;

import io.anyline.CombinedImageProvider;

import java.util.List;

/**
 * What the document view plugin asks of the view it runs in.
 */
public interface DocumentNotifierListener {

    /**
     * (Re)open the camera.
     */
    void notifyCamera();

    /**
     * Draw the outline of the document found, corners in frame pixels.
     */
    void notifyDrawDocumentFeedback(List<PointF> contourList);

    /**
     * Take a high resolution picture of the cutout through the given provider.
     */
    void notifyTakeHighPictureResolution(CombinedImageProvider combinedImageProvider);
}

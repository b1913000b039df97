/*
 * Wraps a new document scan plugin in a view plugin and turns the engine's "$square" report into a
 * four-point outline for the DocumentNotifierListener. The info listener is added once in the
 * constructor and reads the notifier field on each report, so the notifier can be set or replaced
 * at any time. Reports that arrive while it is null are dropped.
 */
package io.anyline.plugin.document;

import android.content.Context;
import android.graphics.PointF;

import at.nineyards.anyline.core.Square;

import io.anyline.opencv.core.Point;
import io.anyline.plugin.ScanInfo;
import io.anyline.plugin.ScanInfoListener;
import io.anyline.view.AbstractScanViewPlugin;
import io.anyline.view.ScanViewPluginConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The view plugin of a {@link DocumentScanPlugin}. The document outline the engine reports
 * ("$square") goes to the {@link DocumentNotifierListener} to be drawn.
 */
public class DocumentScanViewPlugin extends AbstractScanViewPlugin {

    private DocumentNotifierListener documentNotifierListener;

    public DocumentScanViewPlugin(Context context, ScanViewPluginConfig scanViewPluginConfig, String id) {
        super(context, new DocumentScanPlugin(context, id), scanViewPluginConfig);
        addScanInfoListener(new ScanInfoListener() {
            @Override
            public void onInfo(ScanInfo scanInfo) {
                // This runs on the main thread, because the base class posts info there. Any other
                // key, or a value that is not a Square, is ignored.
                if (documentNotifierListener != null && "$square".equals(scanInfo.getKey())
                        && scanInfo.getValue() instanceof Square) {
                    documentNotifierListener.notifyDrawDocumentFeedback(outline((Square) scanInfo.getValue()));
                }
            }
        });
    }

    public void setDocumentNotifierListener(DocumentNotifierListener documentNotifierListener) {
        this.documentNotifierListener = documentNotifierListener;
    }

    private static List<PointF> outline(Square square) {
        List<PointF> points = new ArrayList<>();
        // Corners go round from upper left: up-left, up-right, down-right, down-left, each
        // narrowed from double to float.
        for (Point corner : new Point[]{square.getUpLeft(), square.getUpRight(), square.getDownRight(), square.getDownLeft()}) {
            points.add(new PointF((float) corner.x, (float) corner.y));
        }
        return points;
    }
}

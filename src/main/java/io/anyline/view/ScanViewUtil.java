package io.anyline.view;

import android.graphics.PointF;

import at.nineyards.anyline.core.Square;

import io.anyline.opencv.core.Point;
import io.anyline.opencv.core.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the shapes the plugins report into point lists for drawing.
 */
public class ScanViewUtil {

    private ScanViewUtil() {
    }

    /**
     * The outline of a rect (its four corners, clockwise from the upper left), of a square (its
     * corners), or of a flat list of numbers read as x, y pairs (the barcode coordinates). Anything
     * else gives an empty list.
     */
    public static List<Point> objectToOutline(Object object) {
        List<Point> outline = new ArrayList<>();
        // Rect(10, 20, 100, 50) gives (10,20), (110,20), (110,70), (10,70).
        if (object instanceof Rect) {
            Rect rect = (Rect) object;
            outline.add(new Point(rect.x, rect.y));
            outline.add(new Point(rect.x + rect.width, rect.y));
            outline.add(new Point(rect.x + rect.width, rect.y + rect.height));
            outline.add(new Point(rect.x, rect.y + rect.height));
        } else if (object instanceof Square) {
            Square square = (Square) object;
            outline.add(square.getUpLeft());
            outline.add(square.getUpRight());
            outline.add(square.getDownRight());
            outline.add(square.getDownLeft());
        } else if (object instanceof List) {
            List<?> list = (List<?>) object;
            for (int i = 0; i < list.size(); i++) {
                Object item = list.get(i);
                // A number is used only when a number follows it. Others are skipped singly, so
                // [1, 2, "x", 3, 4, 5] gives (1,2) and (3,4) and drops 5, and [1, "x", 2, 3] gives
                // only (2,3).
                if (item instanceof Number && i + 1 < list.size() && list.get(i + 1) instanceof Number) {
                    outline.add(new Point(((Number) item).doubleValue(), ((Number) list.get(i + 1)).doubleValue()));
                    i++;
                }
            }
        }
        return outline;
    }

    public static List<PointF> openCvPointListToPointFList(List<Point> points) {
        List<PointF> result = new ArrayList<>();
        for (Point point : points) {
            // The cast to float keeps about 7 significant digits of each coordinate.
            result.add(new PointF((float) point.x, (float) point.y));
        }
        return result;
    }
}

// Stand-in for the native engine binding's seven-segment contour (the engine is not part of this
// project): one digit outline of a seven-segment display, known by its bounding rectangle.
package at.nineyards.anyline.core;

import io.anyline.opencv.core.Rect;

public class SevenSegmentContour {

    private final Rect boundingRect;

    public SevenSegmentContour(Rect boundingRect) {
        this.boundingRect = boundingRect;
    }

    public Rect boundingRect() {
        return boundingRect;
    }
}

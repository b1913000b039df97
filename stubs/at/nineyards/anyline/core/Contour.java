// Stand-in for the native engine binding's Contour (the engine is not part of this project): an
// outline found in a frame, known by its bounding rectangle.
package at.nineyards.anyline.core;

import io.anyline.opencv.core.Rect;

public class Contour {

    private final Rect boundingRect;

    public Contour(Rect boundingRect) {
        this.boundingRect = boundingRect;
    }

    public Rect boundingRect() {
        return boundingRect;
    }
}

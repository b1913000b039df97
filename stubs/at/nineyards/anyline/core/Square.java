// Stand-in for the native engine binding's Square (the engine is not part of this project): a
// four-cornered outline found in a frame, corners in clockwise order from the upper left.
package at.nineyards.anyline.core;

import io.anyline.opencv.core.Point;

public class Square {

    private final Point upLeft;
    private final Point upRight;
    private final Point downRight;
    private final Point downLeft;

    public Square(Point upLeft, Point upRight, Point downRight, Point downLeft) {
        this.upLeft = upLeft;
        this.upRight = upRight;
        this.downRight = downRight;
        this.downLeft = downLeft;
    }

    public Point getUpLeft() {
        return upLeft;
    }

    public Point getUpRight() {
        return upRight;
    }

    public Point getDownRight() {
        return downRight;
    }

    public Point getDownLeft() {
        return downLeft;
    }
}

package io.anyline.opencv.core;

/**
 * A point in image pixels.
 */
public class Point {

    /**
     * Public and mutable; nothing checks that the point lies in the image.
     */
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}

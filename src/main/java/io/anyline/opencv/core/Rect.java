package io.anyline.opencv.core;

/**
 * An integer rectangle given by its upper left corner and its size, in image pixels.
 */
public class Rect {

    /**
     * Public and mutable; nothing checks that width and height are non-negative.
     */
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}

package io.anyline.models;

import android.graphics.Bitmap;

/**
 * A frame or picture as the SDK hands it around.
 */
public class AnylineImage {

    private final Bitmap bitmap;

    public AnylineImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        // Read from the bitmap on each call; a null bitmap throws here.
        return bitmap.getWidth();
    }
}

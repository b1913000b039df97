// Stand-in for the camera device: the high-resolution still picture of the camera stand-in is its
// current full-size frame (CameraView's frames), cropped to a rectangle of the view when asked.
package io.anyline;

import android.graphics.Bitmap;

import io.anyline.models.AnylineImage;

/**
 * Takes high-resolution pictures from an image provider whose frames fill a view of the given size
 * (scaled to fill it, centred).
 */
public class CombinedImageProvider {

    private final ImageProvider imageProvider;

    public CombinedImageProvider(ImageProvider imageProvider) {
        this.imageProvider = imageProvider;
    }

    /**
     * @return the current full frame, or null if there is none
     */
    public AnylineImage takeHighResolutionImage() {
        return imageProvider.getLatestImage();
    }

    /**
     * The part of the current frame under the given rectangle of a view of size viewWidth x
     * viewHeight that the frame fills.
     *
     * @return the cropped frame, or null if there is no frame or the rectangle misses it
     */
    public AnylineImage takeHighResolutionImage(int top, int left, int right, int bottom, int viewWidth, int viewHeight) {
        AnylineImage image = imageProvider.getLatestImage();
        if (image == null || viewWidth <= 0 || viewHeight <= 0) {
            return image;
        }
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.max(viewWidth / (float) width, viewHeight / (float) height);
        float offsetX = (width * scale - viewWidth) / 2;
        float offsetY = (height * scale - viewHeight) / 2;
        int cropLeft = Math.max(0, Math.round((left + offsetX) / scale));
        int cropTop = Math.max(0, Math.round((top + offsetY) / scale));
        int cropRight = Math.min(width, Math.round((right + offsetX) / scale));
        int cropBottom = Math.min(height, Math.round((bottom + offsetY) / scale));
        if (cropRight <= cropLeft || cropBottom <= cropTop) {
            return null;
        }
        return new AnylineImage(Bitmap.createBitmap(bitmap, cropLeft, cropTop, cropRight - cropLeft, cropBottom - cropTop));
    }
}

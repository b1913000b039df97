package io.anyline.view;

import android.content.Context;
import android.graphics.Rect;

import io.anyline.util.DimensUtil;

/**
 * The cutout of a scan view plugin in three coordinate spaces, computed from the view size, the
 * camera frame size and the cutout config. The camera frame is scaled to fill the view (the part
 * that sticks out is cropped, at the top, the bottom or evenly per the cutout alignment); the
 * cutout is placed inside the visible part of the frame.
 */
public class CutoutRect {

    /**
     * The cutout on the camera frame, in frame pixels, with the crop padding; the crop handed to
     * the scan plugin.
     */
    public Rect rectOnImage;
    /**
     * The cutout in the coordinates of the preview surface (the scaled frame, whose upper left
     * corner may lie outside the view).
     */
    public Rect rectOnSurface;
    /**
     * The cutout as seen on the view, in view pixels.
     */
    public Rect rectOnVisibleView;

    private final Context context;
    private final CutoutConfig cutoutConfig;
    private int cutoutCropOffsetOnViewX;
    private int cutoutCropOffsetOnViewY;

    public CutoutRect(Context context, CutoutConfig cutoutConfig) {
        this.context = context;
        this.cutoutConfig = cutoutConfig;
    }

    /**
     * @param screenWidth  width of the view showing the preview, in pixels
     * @param screenHeight height of the view
     * @param cameraWidth  width of the camera frame, in pixels
     * @param cameraHeight height of the camera frame
     * @param scale        view pixels per frame pixel of the preview; if not positive, the scale
     *                     that fills the view is used
     */
    public void calcCutOutAndImageCropBounds(int screenWidth, int screenHeight, int cameraWidth, int cameraHeight, float scale) {
        // Any non-positive size returns early and leaves the rects as they were, which is null
        // before the first full call.
        if (screenWidth <= 0 || screenHeight <= 0 || cameraWidth <= 0 || cameraHeight <= 0) {
            return;
        }
        // !(scale > 0) also catches NaN. For a 1080×1920 view and a 1920×1080 frame, the filling
        // scale is max(0.5625, 1.778) = 1.778.
        if (!(scale > 0) || Float.isInfinite(scale)) {
            scale = Math.max(screenWidth / (float) cameraWidth, screenHeight / (float) cameraHeight);
        }

        // where the scaled frame lies on the view
        float surfaceWidth = cameraWidth * scale;
        float surfaceHeight = cameraHeight * scale;
        // The frame is always centred horizontally; this value is negative when the scaled frame
        // is wider than the view.
        float surfaceLeft = (screenWidth - surfaceWidth) / 2f;
        float surfaceTop;
        switch (cutoutConfig.getAlignment()) {
            case TOP:
                surfaceTop = 0;
                break;
            case BOTTOM:
                surfaceTop = screenHeight - surfaceHeight;
                break;
            default:
                surfaceTop = (screenHeight - surfaceHeight) / 2f;
                break;
        }
        // The visible part is where the scaled frame and the view overlap.
        float visibleLeft = Math.max(0, surfaceLeft);
        float visibleTop = Math.max(0, surfaceTop);
        float visibleWidth = Math.min(screenWidth, surfaceLeft + surfaceWidth) - visibleLeft;
        float visibleHeight = Math.min(screenHeight, surfaceTop + surfaceHeight) - visibleTop;

        // the cutout size on the view
        float ratio = cutoutConfig.getRatio() > 0 ? cutoutConfig.getRatio() : 1f;
        float maxWidth = visibleWidth * cutoutConfig.getMaxWidthPercent() / 100f;
        float maxHeight = visibleHeight * cutoutConfig.getMaxHeightPercent() / 100f;
        // The configured width is in frame pixels and is capped by the maximum. For example, 720
        // at scale 1.5 gives 1080, and a visible width of 1080 at 80% caps it at 864.
        float width = cutoutConfig.getWidth() > 0 ? Math.min(cutoutConfig.getWidth() * scale, maxWidth) : maxWidth;
        float height = width * ratio;
        // When the height hits its cap, the width shrinks with it to keep the ratio.
        if (height > maxHeight) {
            height = maxHeight;
            width = height / ratio;
        }

        // its place
        float left = visibleLeft + (visibleWidth - width) / 2f + DimensUtil.dpToPx(context, cutoutConfig.getOffsetX());
        float top;
        switch (cutoutConfig.getAlignment()) {
            case TOP:
                top = visibleTop;
                break;
            case TOP_HALF:
                // TOP_HALF centres the cutout in the upper half; a cutout taller than the half
                // stays at the top.
                top = visibleTop + Math.max(0, visibleHeight / 2f - height) / 2f;
                break;
            case BOTTOM_HALF:
                // A BOTTOM_HALF cutout taller than the half is pulled back by the clamp below.
                top = visibleTop + visibleHeight / 2f + (visibleHeight / 2f - height) / 2f;
                break;
            case BOTTOM:
                top = visibleTop + visibleHeight - height;
                break;
            default:
                top = visibleTop + (visibleHeight - height) / 2f;
                break;
        }
        top += DimensUtil.dpToPx(context, cutoutConfig.getOffsetY());
        // keep it inside the visible frame
        left = Math.max(visibleLeft, Math.min(left, visibleLeft + visibleWidth - width));
        top = Math.max(visibleTop, Math.min(top, visibleTop + visibleHeight - height));

        rectOnVisibleView = new Rect(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + height));
        // The surface rect is copied before clipping, so it keeps the full cutout.
        rectOnSurface = new Rect(rectOnVisibleView);
        rectOnSurface.offset(-Math.round(surfaceLeft), -Math.round(surfaceTop));
        // intersect clips in place; a cutout with no overlap becomes empty.
        if (!rectOnVisibleView.intersect(0, 0, screenWidth, screenHeight)) {
            rectOnVisibleView.setEmpty();
        }

        // the same on the camera frame, with the crop padding
        rectOnImage = new Rect(
                Math.round((left - surfaceLeft) / scale) - cutoutConfig.getCropPaddingX(),
                Math.round((top - surfaceTop) / scale) - cutoutConfig.getCropPaddingY(),
                Math.round((left + width - surfaceLeft) / scale) + cutoutConfig.getCropPaddingX(),
                Math.round((top + height - surfaceTop) / scale) + cutoutConfig.getCropPaddingY());
        // The unrounded cutout edges are mapped back through the surface offset and scale, then
        // padded and clipped to the frame.
        if (!rectOnImage.intersect(0, 0, cameraWidth, cameraHeight)) {
            rectOnImage.setEmpty();
        }

        // This is usually negative when there is crop padding. For example, a padding of 10 frame
        // pixels at scale 2 gives about -20.
        cutoutCropOffsetOnViewX = Math.round(rectOnImage.left * scale + surfaceLeft) - rectOnVisibleView.left;
        cutoutCropOffsetOnViewY = Math.round(rectOnImage.top * scale + surfaceTop) - rectOnVisibleView.top;
    }

    /**
     * Distance from the visible cutout's left edge to the left edge of the image crop, on the view.
     */
    public int getCutoutCropOffsetOnViewX() {
        return cutoutCropOffsetOnViewX;
    }

    public int getCutoutCropOffsetOnViewY() {
        return cutoutCropOffsetOnViewY;
    }

    public CutoutConfig getCutoutConfig() {
        return cutoutConfig;
    }
}

package io.anyline;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.anyline.models.AnylineImage;

/**
 * Test access to the engine stand-in's recognition step, which sits behind the licence check:
 * tests begin behind the check, they never make it pass.
 */
public final class EngineAccess {

    /**
     * The class holds static helpers only.
     */
    private EngineAccess() {
    }

    /** Runs the recognition step of the worker started under the plugin id on one frame. */
    public static void recognize(String pluginId, AnylineImage frame) {
        // The frame is processed on the caller's thread, and listeners are reached through the
        // main looper. This throws if no worker runs under the id.
        AnylineWorkerThreadPool.runnables.get(pluginId).processFrame(frame);
    }

    /** A white frame of the given size with a QR code of the text in its middle. */
    public static AnylineImage qrFrame(String text, int width, int height) throws WriterException {
        // The code takes half the shorter edge, so a 240×240 frame gets a 120 px code.
        int side = Math.min(width, height) / 2;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The code is centred: (240 - 120) / 2 = 60 px from the left and top.
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(left + x, top + y, Color.BLACK);
                }
            }
        }
        return new AnylineImage(bitmap);
    }
}

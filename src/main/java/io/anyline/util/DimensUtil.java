package io.anyline.util;

import android.content.Context;

/**
 * Converts between density independent and physical pixels.
 */
public class DimensUtil {

    public static float dpToPx(Context context, float dp) {
        // E.g. 16 dp at density 2.0 gives 32 px; the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}

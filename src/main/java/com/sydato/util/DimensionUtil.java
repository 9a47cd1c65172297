/*
 * Converts between dp and px with the context's display density, rounding half up wherever an int
 * is returned.
 */
package com.sydato.util;

import android.content.Context;

/** Converts between density-independent pixels and pixels. */
public final class DimensionUtil {

    private DimensionUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        // At density 2.625, 8 dp gives round(21.0) = 21 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(pxToDp(context, (float) px));
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}

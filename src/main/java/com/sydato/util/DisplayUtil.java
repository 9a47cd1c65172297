package com.sydato.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Facts about the device's screen. */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** The screen's orientation, one of Configuration.ORIENTATION_*. */
    public static int getScreenOrientation() {
        return Resources.getSystem().getConfiguration().orientation;
    }

    public static boolean isXHighDensityDisplay(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

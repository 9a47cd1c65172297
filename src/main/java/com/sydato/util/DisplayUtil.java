package com.sydato.util;

import android.content.Context;
import android.content.res.Resources;

/** Facts about the device's screen. */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The screen's orientation, one of Configuration.ORIENTATION_*. */
    public static int getScreenOrientation() {
        return Resources.getSystem().getConfiguration().orientation;
    }
}

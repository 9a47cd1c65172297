package com.sydato.util;

import android.content.res.Resources;

/** Facts about the device's screen. */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** The screen's orientation, one of Configuration.ORIENTATION_*. */
    public static int getScreenOrientation() {
        return Resources.getSystem().getConfiguration().orientation;
    }
}

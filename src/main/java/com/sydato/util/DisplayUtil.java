/*
 * Reads screen facts from display metrics, the window manager and the system configuration; each
 * method is a standalone query with no shared state.
 */
package com.sydato.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/** Facts about the device's screen. */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The view's position on the screen. */
    public static int[] getAbsoluteViewCoords(View view) {
        int[] coords = new int[2];
        // Index 0 holds x and index 1 holds y, measured in pixels from the screen's top-left
        // corner, so a status bar above the view adds to y.
        view.getLocationOnScreen(coords);
        return coords;
    }

    public static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /** The screen's orientation, one of Configuration.ORIENTATION_*. */
    public static int getScreenOrientation() {
        // System resources need no context, but they carry the system-wide configuration rather
        // than one an activity overrides.
        return Resources.getSystem().getConfiguration().orientation;
    }

    public static boolean isXHighDensityDisplay(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }
}

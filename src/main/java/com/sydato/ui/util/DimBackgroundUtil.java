/*
 * Lays a view over an activity's content, filled with the theme's app background at reduced
 * opacity, and takes it off again. The tag DIM_TAG marks that view so that apply and clear find
 * the same one.
 */
package com.sydato.ui.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.models.ThemeColor;
import com.sydato.ui.theme.ThemeManager;

/** Backgrounds that dim what lies behind an overlay. */
public final class DimBackgroundUtil {
    private static final String DIM_TAG = "appBgdDim";

    private DimBackgroundUtil() {
    }

    /** The theme's app background at 80 % opacity. */
    public static Drawable getAppBgdDimDrawable(View view) {
        // The theme colour is read once, here, so a dim already shown keeps its colour; an opaque
        // background ends with alpha 204.
        return new ColorDrawable(ColorUtil.adjustAlpha(ThemeManager.THEME.get(ThemeColor.APP_BGD), .8f));
    }

    /** Covers the activity's screen with the app-background dim, under any dialog it shows. */
    public static void applyAppBgdDim(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Checking for the tag first keeps repeated calls from stacking a second dim.
        if (content.findViewWithTag(DIM_TAG) == null) {
            View dim = new View(activity);
            dim.setTag(DIM_TAG);
            dim.setBackground(getAppBgdDimDrawable(dim));
            content.addView(dim, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public static void clearDim(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View dim = content.findViewWithTag(DIM_TAG);
        if (dim != null) {
            content.removeView(dim);
        }
    }
}

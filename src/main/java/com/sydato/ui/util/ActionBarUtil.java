package com.sydato.ui.util;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.Toolbar;

public class ActionBarUtil {

    /** Shows the drawable, tinted with the colour, as the toolbar's back button. */
    public static void setBackButtonIcon(Toolbar toolbar, Drawable drawable, @ColorRes int colorRes) {
        toolbar.setNavigationIcon(drawable == null ? null
                : DrawableUtil.tint(drawable, AppThemeUtil.getColor(toolbar.getContext(), colorRes)));
    }
}

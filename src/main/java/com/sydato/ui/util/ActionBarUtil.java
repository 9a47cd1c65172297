package com.sydato.ui.util;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;

public class ActionBarUtil {

    /** Sets the toolbar's navigation (back/close) icon, tinted with a theme colour. */
    public static void setBackButtonIcon(Toolbar toolbar, @DrawableRes int icon, @ColorRes int color) {
        Drawable drawable = DrawableUtil.tint(toolbar.getContext(), icon, color);
        toolbar.setNavigationIcon(drawable);
    }

    /** Sets the toolbar's navigation icon to the drawable, tinted with a theme colour. */
    public static void setBackButtonIcon(Toolbar toolbar, Drawable drawable, @ColorRes int color) {
        toolbar.setNavigationIcon(drawable == null ? null
                : DrawableUtil.tint(drawable, AppThemeUtil.getColor(toolbar.getContext(), color)));
    }
}

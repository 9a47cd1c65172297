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
}

package com.sydato.ui.util;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Activity;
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

    public static void setOverflowIcon(Toolbar toolbar, @DrawableRes int icon, @ColorRes int color) {
        toolbar.setOverflowIcon(DrawableUtil.tint(toolbar.getContext(), icon, color));
    }

    /** The icon of the action bar's home (up) button. */
    public static void setBackButtonIcon(AppCompatActivity activity, Drawable icon) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setHomeAsUpIndicator(icon);
        }
    }

    public static void setBackButtonIcon(Activity activity, @DrawableRes int icon, @ColorRes int color) {
        if (activity instanceof AppCompatActivity) {
            setBackButtonIcon((AppCompatActivity) activity, DrawableUtil.tint(activity, icon, color));
        }
    }
}

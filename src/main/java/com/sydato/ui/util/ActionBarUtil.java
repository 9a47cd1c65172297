package com.sydato.ui.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/** Sets the toolbar's icons. */
public final class ActionBarUtil {

    private ActionBarUtil() {
    }

    public static void setOverflowIcon(Toolbar toolbar, @DrawableRes int icon, @ColorRes int color) {
        toolbar.setOverflowIcon(DrawableUtil.tint(toolbar.getContext(), icon, color));
    }

    /** The icon of the toolbar's home (up) button. */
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

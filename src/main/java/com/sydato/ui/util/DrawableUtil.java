package com.sydato.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtil {

    /** A copy of the drawable tinted with the theme colour. */
    public static Drawable tint(Context context, @DrawableRes int drawable, @ColorRes int color) {
        Drawable source = ContextCompat.getDrawable(context, drawable);
        if (source == null) {
            return null;
        }
        Drawable tinted = DrawableCompat.wrap(source.mutate());
        DrawableCompat.setTint(tinted, AppThemeUtil.getColor(context, color));
        return tinted;
    }
}

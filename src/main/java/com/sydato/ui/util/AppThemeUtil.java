package com.sydato.ui.util;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class AppThemeUtil {

    /** The colour of a themeable key (R.color.*) as the app shows it. */
    public static int getColor(Context context, @ColorRes int color) {
        return ContextCompat.getColor(context, color);
    }
}

package com.sydato.ui.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sydato.models.ThemeColor;
import com.sydato.ui.theme.ThemeManager;

/** Backgrounds that dim what lies behind an overlay. */
public final class DimBackgroundUtil {

    private DimBackgroundUtil() {
    }

    /** The theme's app background at 80 % opacity. */
    public static Drawable getAppBgdDimDrawable(View view) {
        return new ColorDrawable(ColorUtil.adjustAlpha(ThemeManager.THEME.get(ThemeColor.APP_BGD), .8f));
    }
}

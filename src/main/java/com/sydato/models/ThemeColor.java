package com.sydato.models;

import androidx.annotation.ColorRes;

import com.sydato.android.R;

/** The colours a space's theme sets, each with the app's own colour when the theme leaves it out. */
public enum ThemeColor {
    APP_BGD(R.color.app_bgd),
    APP_BGD_TEXT_MAIN(R.color.app_bgd_text_main),
    NAVBAR_BGD(R.color.navbar_bgd),
    NAVBAR_ICON_PRIMARY(R.color.navbar_icon_primary),
    DRAWER_BGD(R.color.drawer_bgd),
    COVER_TEXT_MAIN(R.color.cover_text_main),
    COVER_TEXT_SUB(R.color.cover_text_sub),
    ROW_BGD(R.color.row_bgd),
    BUTTON_PRIMARY_BGD(R.color.button_primary_bgd),
    BUTTON_PRIMARY_TEXT(R.color.button_primary_text);

    @ColorRes
    private final int defaultColor;

    ThemeColor(@ColorRes int defaultColor) {
        this.defaultColor = defaultColor;
    }

    @ColorRes
    public int getDefaultColor() {
        return defaultColor;
    }
}

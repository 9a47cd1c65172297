package com.sydato.models;

import com.sydato.android.R;

/** The colours an app theme sets, each with the colour resource that is its default. */
public enum ThemeColor {
    APP_BGD(R.color.app_bgd),
    APP_BGD_TEXT_MAIN(R.color.app_bgd_text_main),
    NAVBAR_BGD(R.color.navbar_bgd),
    NAVBAR_ICON_PRIMARY(R.color.navbar_icon_primary),
    ROW_BGD(R.color.row_bgd);

    public final int defaultColorRes;

    ThemeColor(int defaultColorRes) {
        this.defaultColorRes = defaultColorRes;
    }
}

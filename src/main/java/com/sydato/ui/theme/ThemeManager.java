package com.sydato.ui.theme;

/** Holds the theme of the current guide or space. */
public final class ThemeManager {

    public static AppTheme THEME = new AppTheme();

    private ThemeManager() {
    }

    public static void setCurrentTheme(AppTheme theme) {
        THEME = theme;
    }
}

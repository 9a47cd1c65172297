package com.sydato.ui.theme;

import android.view.View;
import android.view.ViewGroup;

/** The theme in use, and its application to a view tree. */
public class ThemeManager {

    public static AppTheme THEME = new AppTheme();

    public static void setCurrentTheme(AppTheme theme) {
        THEME = theme;
    }

    /** Gives the theme to every themeable view of the tree. */
    public static void applyTheme(View view, AppTheme theme) {
        if (view instanceof AppThemeThemeable) {
            ((AppThemeThemeable) view).applyTheme(theme);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), theme);
            }
        }
    }
}

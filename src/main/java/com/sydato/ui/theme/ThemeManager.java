/*
 * Keeps one process-wide current theme in a static field and pushes a given theme down a view
 * tree.
 */
package com.sydato.ui.theme;

import android.view.View;
import android.view.ViewGroup;

/** Holds the theme of the current guide or space. */
public final class ThemeManager {

    /**
     * Starts as an empty theme, so every colour is its default until setCurrentTheme runs. Views
     * that read it on attach get whatever theme is set at that moment.
     */
    public static AppTheme THEME = new AppTheme();

    private ThemeManager() {
    }

    public static void setCurrentTheme(AppTheme theme) {
        THEME = theme;
    }

    /** Gives the theme to every themeable view of the tree. */
    public static void applyTheme(View view, AppTheme theme) {
        // A themeable ViewGroup is themed before its children, and the walk still descends into
        // it.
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

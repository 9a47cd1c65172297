package com.sydato.ui.theme;

/** A view that restyles itself when the theme changes. */
public interface AppThemeThemeable {

    void applyTheme(AppTheme theme);
}

package com.sydato.ui.theme;

/** A view that takes its colours from the current space's theme. */
public interface AppThemeThemeable {
    void applyTheme(AppTheme theme);
}

package com.sydato.ui.theme;

/** A view that takes the colours of the current app theme. */
public interface AppThemeThemeable {
    void applyTheme(AppTheme theme);
}

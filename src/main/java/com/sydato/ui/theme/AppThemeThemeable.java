/*
 * Implemented by views that ThemeManager.applyTheme recolours while walking a view tree.
 */
package com.sydato.ui.theme;

/** A view that recolours itself from a theme. */
public interface AppThemeThemeable {
    void applyTheme(AppTheme theme);
}

package com.sydato.ui.theme;

/** A view that keeps its own colours whatever the theme. */
public interface NotAppThemeThemeable {
}

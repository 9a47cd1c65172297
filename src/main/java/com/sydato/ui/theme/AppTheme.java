package com.sydato.ui.theme;

import com.sydato.models.ThemeColor;

import java.util.EnumMap;
import java.util.Map;

/** A set of theme colours; a colour the theme does not set is the colour's default. */
public class AppTheme {

    private final Map<ThemeColor, Integer> colors = new EnumMap<>(ThemeColor.class);

    public AppTheme() {
    }

    public AppTheme(Map<ThemeColor, Integer> colors) {
        this.colors.putAll(colors);
    }

    public Integer get(ThemeColor color) {
        Integer value = colors.get(color);
        return value != null ? value : color.getDefaultColor();
    }
}

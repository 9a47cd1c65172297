/*
 * Maps ThemeColor keys to ARGB ints, and answers an unset key with that key's default colour.
 */
package com.sydato.ui.theme;

import android.graphics.Color;

import com.sydato.models.ThemeColor;

import java.util.EnumMap;
import java.util.Map;

/** A set of theme colours; a colour the theme does not set is the colour's default. */
public class AppTheme {

    private final Map<ThemeColor, Integer> colors = new EnumMap<>(ThemeColor.class);

    public AppTheme() {
    }

    /**
     * Copies the entries, so later changes to the given map do not reach the theme.
     */
    public AppTheme(Map<ThemeColor, Integer> colors) {
        this.colors.putAll(colors);
    }

    /** A theme from colour names (ThemeColor names) and #RRGGBB or #AARRGGBB values. */
    public static AppTheme fromColors(Map<String, String> colors) {
        AppTheme theme = new AppTheme();
        // A null map gives an empty theme. A key that is not a ThemeColor name, or a value
        // Color.parseColor cannot read, throws IllegalArgumentException and no theme is returned.
        if (colors != null) {
            for (Map.Entry<String, String> color : colors.entrySet()) {
                theme.colors.put(ThemeColor.valueOf(color.getKey()), Color.parseColor(color.getValue()));
            }
        }
        return theme;
    }

    public Integer get(ThemeColor color) {
        Integer value = colors.get(color);
        // A stored colour takes precedence over the key's default.
        return value != null ? value : color.getDefaultColor();
    }
}

package com.sydato.ui.theme;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.sydato.models.ThemeColor;

import java.util.EnumMap;
import java.util.Map;

/** A space's or guide's colours; a colour it does not set is the app's default. */
public class AppTheme {

    private final Map<ThemeColor, Integer> colors = new EnumMap<>(ThemeColor.class);

    /** The app's default theme, from its colour resources. */
    public AppTheme(Context context) {
        for (ThemeColor color : ThemeColor.values()) {
            colors.put(color, ContextCompat.getColor(context, color.defaultColorRes));
        }
    }

    public AppTheme(Context context, Map<ThemeColor, Integer> overrides) {
        this(context);
        colors.putAll(overrides);
    }

    public int get(ThemeColor color) {
        return colors.get(color);
    }
}

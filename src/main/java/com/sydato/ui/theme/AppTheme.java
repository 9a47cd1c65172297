package com.sydato.ui.theme;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.sydato.common.BaseGuidebookApplication;
import com.sydato.models.ThemeColor;

import java.util.EnumMap;
import java.util.Map;

/** A space's colours; a colour the space leaves out is the app's own. */
public class AppTheme {

    private final Map<ThemeColor, Integer> colors = new EnumMap<>(ThemeColor.class);

    public AppTheme() {
    }

    /** A theme from colour names (ThemeColor names) and #RRGGBB or #AARRGGBB values. */
    public AppTheme(Map<String, String> colors) {
        if (colors != null) {
            for (Map.Entry<String, String> color : colors.entrySet()) {
                this.colors.put(ThemeColor.valueOf(color.getKey()), Color.parseColor(color.getValue()));
            }
        }
    }

    public int get(ThemeColor color) {
        Integer value = colors.get(color);
        return value != null ? value : ContextCompat.getColor(BaseGuidebookApplication.INSTANCE, color.getDefaultColor());
    }
}

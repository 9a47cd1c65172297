package com.sydato.ui.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Moves each channel of {@code color} by {@code amount} (0..1) of the way: towards black when
     * {@code darkenIfLight} and the colour is light, otherwise towards white.
     */
    public static int lightenOrDarkenColorByAmount(int color, float amount, boolean darkenIfLight) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        boolean light = (0.299 * r + 0.587 * g + 0.114 * b) > 186;
        if (darkenIfLight && light) {
            r = (int) (r * (1 - amount));
            g = (int) (g * (1 - amount));
            b = (int) (b * (1 - amount));
        } else {
            r = (int) (r + (255 - r) * amount);
            g = (int) (g + (255 - g) * amount);
            b = (int) (b + (255 - b) * amount);
        }
        return Color.argb(Color.alpha(color), r, g, b);
    }
}

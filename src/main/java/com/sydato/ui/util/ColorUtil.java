package com.sydato.ui.util;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Moves a colour towards white or black by {@code amount} (0..1). With {@code darkenLight} a
     * light colour is darkened and a dark one lightened, so the result stands apart from it;
     * otherwise every colour is lightened.
     */
    public static int lightenOrDarkenColorByAmount(int color, float amount, boolean darkenLight) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        boolean darken = darkenLight && hsv[2] > 0.5f;
        int target = darken ? 0 : 255;
        int r = Math.round(Color.red(color) + (target - Color.red(color)) * amount);
        int g = Math.round(Color.green(color) + (target - Color.green(color)) * amount);
        int b = Math.round(Color.blue(color) + (target - Color.blue(color)) * amount);
        return Color.argb(Color.alpha(color), r, g, b);
    }
}

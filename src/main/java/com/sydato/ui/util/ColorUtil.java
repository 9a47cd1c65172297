/*
 * Does colour arithmetic on packed ARGB ints. It decides light versus dark with the same
 * perceived-brightness weighting that ColorExt uses, then shifts every channel by one step or
 * re-weights the alpha.
 */
package com.sydato.ui.util;

import android.graphics.Color;

/** Colour arithmetic for backgrounds and tints. */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * Moves a colour away from its brightness: a dark colour is lightened, a bright one darkened.
     * With {@code fraction} the amount is a share of 255 (0.05 = 5 %), otherwise in 0-255 steps.
     */
    public static int lightenOrDarkenColorByAmount(int color, float amount, boolean fraction) {
        // With fraction set, 0.05 gives a step of round(12.75) = 13, so a bright grey (200, 200,
        // 200) becomes (187, 187, 187) and its alpha is kept.
        int step = Math.round(fraction ? amount * 255f : amount);
        if (isBright(color)) {
            step = -step;
        }
        // Each channel is clamped to 0-255, so a dark blue (0, 0, 250) lightened by 20 ends at
        // (20, 20, 255).
        return Color.argb(Color.alpha(color), clamp(Color.red(color) + step), clamp(Color.green(color) + step),
                clamp(Color.blue(color) + step));
    }

    public static int lightenOrDarkenColorByAmount(int color, float amount) {
        return lightenOrDarkenColorByAmount(color, amount, false);
    }

    public static int percentTo255Scale(int percent) {
        // Rounds half up, so 50 % gives round(127.5) = 128.
        return Math.round(percent * 255f / 100f);
    }

    /** The colour with its alpha multiplied by {@code factor}. */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The colour fully opaque. */
    public static int stripAlpha(int color) {
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    public static boolean isBright(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // A luminance of exactly 0.5 counts as dark.
        return luminance > 0.5;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}

/*
 * Tints drawables and vector drawables, resolving resources and colours through ContextCompat.
 * Every tint overload funnels into tint(Drawable, int), which mutates and wraps before it tints.
 */
package com.sydato.ui.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/** Tints drawables. */
public final class DrawableUtil {

    private DrawableUtil() {
    }

    public static VectorDrawableCompat createVectorDrawable(Context context, @DrawableRes int drawableRes) {
        // Resolves the vector against the context's theme, so theme attributes inside it take that
        // theme's values.
        return VectorDrawableCompat.create(context.getResources(), drawableRes, context.getTheme());
    }

    public static Drawable tint(Drawable drawable, int color) {
        // Mutating first gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource. Wrapping lets DrawableCompat apply the tint on
        // every API level.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Drawable tint(Context context, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        return tint(ContextCompat.getDrawable(context, drawableRes), ContextCompat.getColor(context, colorRes));
    }

    /** The drawable tinted with a colour resource. */
    public static Drawable tint(Context context, Drawable drawable, @ColorRes int colorRes) {
        return tint(drawable, ContextCompat.getColor(context, colorRes));
    }

    /** The drawable tinted with a colour value. */
    public static Drawable tintColorInt(Context context, @DrawableRes int drawableRes, @ColorInt int color) {
        return tint(ContextCompat.getDrawable(context, drawableRes), color);
    }

    /** A vector drawable resource tinted with a colour resource. */
    public static VectorDrawableCompat createVectorDrawable(Context context, @DrawableRes int drawableRes, @ColorRes int colorRes) {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), drawableRes, context.getTheme());
        // mutate serves the same purpose as in tint: the colour stays on this instance alone.
        drawable.mutate();
        drawable.setTint(ContextCompat.getColor(context, colorRes));
        return drawable;
    }
}

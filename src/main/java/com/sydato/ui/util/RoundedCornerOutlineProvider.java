/*
 * Gives views a rounded-rectangle outline whose radius is fixed at construction, either in pixels
 * or as 8 dp converted through DimensionUtil.
 */
package com.sydato.ui.util;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.sydato.util.DimensionUtil;

/** Clips a view to a rectangle with rounded corners of the given radius (px). */
public class RoundedCornerOutlineProvider extends ViewOutlineProvider {

    private final float radius;

    public RoundedCornerOutlineProvider(float radius) {
        this.radius = radius;
    }

    /** Corners of the app's usual card radius. */
    public RoundedCornerOutlineProvider(Context context) {
        // At density 2.0 the 8 dp become 16 px; the conversion uses this context's display metrics
        // once.
        this(DimensionUtil.dpToPx(context, 8f));
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}

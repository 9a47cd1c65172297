package com.sydato.ui.util;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.sydato.util.DimensionUtil;

/** Outlines (and clips) a view as a rectangle with rounded corners. */
public class RoundedCornerOutlineProvider extends ViewOutlineProvider {
    private static final float DEFAULT_RADIUS_DP = 8f;

    private final float radius;

    public RoundedCornerOutlineProvider(float radius) {
        this.radius = radius;
    }

    public RoundedCornerOutlineProvider(Context context) {
        this(DimensionUtil.dpToPx(context, DEFAULT_RADIUS_DP));
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        view.setClipToOutline(true);
    }
}

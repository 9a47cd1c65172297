package com.sydato.ui.util;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.sydato.util.DimensionUtil;

/** Rounds a view's corners (8dp) and clips it to them. */
public class RoundedCornerOutlineProvider extends ViewOutlineProvider {

    private final float radius;

    public RoundedCornerOutlineProvider(Context context) {
        radius = DimensionUtil.dpToPx(context, 8);
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        view.setClipToOutline(true);
    }
}

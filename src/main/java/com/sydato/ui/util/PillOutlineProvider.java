/*
 * Gives views a pill outline, recomputed from their current size each time the outline is
 * requested.
 */
package com.sydato.ui.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Clips a view to a pill: a rectangle whose ends are half circles. */
public class PillOutlineProvider extends ViewOutlineProvider {

    @Override
    public void getOutline(View view, Outline outline) {
        // A 200x48 view gets radius 24.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() / 2f);
    }
}

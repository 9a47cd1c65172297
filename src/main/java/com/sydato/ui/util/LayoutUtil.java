package com.sydato.ui.util;

import android.view.View;

/** Runs view code at the right moment of its life. */
public final class LayoutUtil {

    private LayoutUtil() {
    }

    /** Runs the action once the view is attached and laid out: now if it already is. */
    public static void afterLayoutAttached(View view, Runnable action) {
        if (view.isAttachedToWindow() && view.isLaidOut()) {
            action.run();
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                if (v.isAttachedToWindow()) {
                    v.removeOnLayoutChangeListener(this);
                    action.run();
                }
            }
        });
    }
}

/*
 * A frame layout that hides itself at construction and gets no children here; setDrawerOpen takes
 * the drawer's state and does nothing with it.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The drawer's sponsor banner. The guides here carry no sponsor packages, so it stays empty and
 * hidden.
 */
public class SponsorView extends FrameLayout {

    public SponsorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setDrawerOpen(boolean drawerOpen) {
    }
}

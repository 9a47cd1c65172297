package com.sydato.ui.themeable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame of the app's themed views. */
public class ChameleonGBFrameLayout extends FrameLayout {

    public ChameleonGBFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

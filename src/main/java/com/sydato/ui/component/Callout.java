/*
 * Gives a linear layout a rounded background in the layer colour and even padding, both set in
 * code after the XML attributes apply.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sydato.android.R;
import com.sydato.ui.util.AppThemeUtil;

/** A highlighted box that calls out a note, in the layer colour with rounded corners. */
public class Callout extends LinearLayout {

    public Callout(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(AppThemeUtil.getColor(context, R.color.layer_bgd));
        // Sizes are in dp times density, so at density 2 the corners get 16 px and the padding 32
        // px. These replace any background or padding set in XML.
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }
}

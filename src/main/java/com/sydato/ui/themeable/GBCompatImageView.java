/*
 * AppCompatImageView with two constructors, one for code and one for layout inflation. It adds no
 * theming of its own.
 */
package com.sydato.ui.themeable;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view of the app's themed views. */
public class GBCompatImageView extends AppCompatImageView {

    public GBCompatImageView(Context context) {
        super(context);
    }

    public GBCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A plain platform progress bar subclass with no added behaviour.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A progress bar of the app's components. */
public class ProgressBarCompat extends ProgressBar {

    public ProgressBarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

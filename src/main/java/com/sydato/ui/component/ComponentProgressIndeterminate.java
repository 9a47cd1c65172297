/*
 * A platform progress bar forced into indeterminate mode after the XML attributes apply.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The app's indeterminate spinner. */
public class ComponentProgressIndeterminate extends ProgressBar {

    public ComponentProgressIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}

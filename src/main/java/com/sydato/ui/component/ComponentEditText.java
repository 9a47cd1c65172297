/*
 * Adds no behaviour to the compat text field beyond one empty method kept for its callers.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field.
 */
public class ComponentEditText extends AppCompatEditText {

    public ComponentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Screens call this on pause to stop a background watcher of the text that would enable their
     * menu item; this field runs none, so there is nothing to stop.
     */
    public void stopMenuItemAddTextWatcherThread() {
    }
}

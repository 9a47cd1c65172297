/*
 * A button that can swap its text for an ellipsis while loading and restore it afterwards.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's button. */
public class ComponentButton extends AppCompatButton {

    public ComponentButton(Context context) {
        super(context);
    }

    public ComponentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CharSequence idleText;

    /** While loading, the button shows an ellipsis in place of its text. */
    public void setLoading(boolean loading, boolean animate) {
        // idleText doubles as the loading flag. A second loading call keeps "Submit" saved rather
        // than the ellipsis, and stopping restores "Submit".
        if (loading && idleText == null) {
            idleText = getText();
            setText("\u2026");
        } else if (!loading && idleText != null) {
            setText(idleText);
            idleText = null;
        }
    }
}

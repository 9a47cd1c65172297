/*
 * Covers content with a centred spinner. Show and hide fade the alpha over 200 ms unless animation
 * is turned off.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinner over the content while it loads; shows and hides with a short fade. */
public class ComponentProgressIndeterminateOverlay extends FrameLayout {

    private boolean animateVisibilityChanges = true;

    public ComponentProgressIndeterminateOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Clickable, so taps on the overlay do not reach the views beneath.
        setClickable(true);
    }

    public void setAnimateVisibilityChanges(boolean animate) {
        animateVisibilityChanges = animate;
    }

    public void show() {
        // Cancelling first stops a running hide, whose end action would otherwise set GONE after
        // this show.
        animate().cancel();
        setVisibility(VISIBLE);
        if (animateVisibilityChanges) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(200);
        } else {
            setAlpha(1f);
        }
    }

    public void hide() {
        animate().cancel();
        if (animateVisibilityChanges) {
            // The overlay stays visible through the fade and becomes GONE only when the fade ends
            // normally.
            animate().alpha(0f).setDuration(200).withEndAction(() -> setVisibility(GONE));
        } else {
            setVisibility(GONE);
        }
    }
}

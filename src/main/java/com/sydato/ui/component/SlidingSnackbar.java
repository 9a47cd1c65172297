/*
 * A text bar that slides in from below on each showText, then hides itself 3000 ms later by
 * sliding down and going GONE.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

/** A message bar that slides up from the bottom, shows a text for a few seconds and slides away. */
public class SlidingSnackbar extends AppCompatTextView {

    private static final long SHOW_MILLIS = 3000;

    private final Runnable hide = () -> animate().translationY(getHeight()).setDuration(200)
            .withEndAction(() -> setVisibility(GONE));

    public SlidingSnackbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hidden until the first message.
        setVisibility(GONE);
    }

    public void showText(@StringRes int text) {
        showText(getContext().getString(text));
    }

    public void showText(String text) {
        // Dropping the pending hide restarts the 3000 ms timer, so an older message's timer does
        // not cut a new one short.
        removeCallbacks(hide);
        animate().cancel();
        setText(text);
        setVisibility(VISIBLE);
        setTranslationY(getHeight());
        animate().translationY(0f).setDuration(200);
        postDelayed(hide, SHOW_MILLIS);
    }
}

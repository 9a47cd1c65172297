/*
 * Widens the spinner's detach hook to public so a card can close the open popup directly.
 */
package com.sydato.survey.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

/**
 * A spinner whose rows handle their own taps; the card that picks a row then closes the open
 * drop-down by calling onDetachedFromWindow, which dismisses the spinner's popup.
 */
class CollapsableSpinner(context: Context, attrs: AttributeSet) : AppCompatSpinner(context, attrs) {

    /**
     * Calling this does not remove the view; it only runs the detach logic.
     */
    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }
}

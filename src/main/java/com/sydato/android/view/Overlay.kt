/*
 * Marking the view clickable makes it consume touches, so the views beneath it don't receive them.
 */
package com.sydato.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A dimming layer over a screen's content; tapping it is the owner's to handle. */
class Overlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    init {
        isClickable = true
    }
}

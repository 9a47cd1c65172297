/*
 * Measures to the width it is offered and to the platform's status_bar_height dimension, ignoring
 * the height spec it is given.
 */
package com.sydato.android.home.passphrase

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A bar as high as the status bar, drawn behind it on a translucent-status screen. */
class FakeStatusBackground(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when no such resource exists, so the bar then measures zero
        // pixels high.
        val height = if (id > 0) resources.getDimensionPixelSize(id) else 0
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }
}

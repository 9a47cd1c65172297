/*
 * Builds a filled circle drawable in one colour, sized in pixels.
 */
package com.sydato.android.schedule.details.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/** A filled circle of a track's colour. */
class TrackCircleBuilder(private val context: Context, private val color: Int, private val sizePx: Int) {

    fun build(): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
        // setSize gives the drawable an intrinsic size of sizePx in both directions, so it draws
        // as a circle wherever no bounds stretch it.
        setSize(sizePx, sizePx)
    }
}

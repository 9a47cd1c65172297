/*
 * Draws a row's track colours as stacked bands that share the strip's height.
 */
package com.sydato.android.schedule.eventlist.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/** The coloured strip at a schedule row's edge: one band for each of the session's tracks. */
class TracksView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setColors(colors: List<Int>?) {
        // Rows reuse this view, so earlier bands go before the new ones are added; null or empty
        // leaves the strip blank.
        removeAllViews()
        colors?.forEach { color ->
            addView(View(context).apply { setBackgroundColor(color) }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }
}

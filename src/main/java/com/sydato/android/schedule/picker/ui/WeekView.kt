/*
 * Builds a horizontal row of seven DayView children inflated from schedule_view_picker_day. Each
 * child is added both to the layout and to dayViews in the same order, so dayViews[0] is the
 * leftmost day.
 */
package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.sydato.android.R
import com.sydato.util.DimensionUtil

class WeekView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    val dayViews: ArrayList<DayView> = ArrayList()

    init {
        orientation = HORIZONTAL
        val inflater = LayoutInflater.from(context)

        DimensionUtil.dpToPx(context, 8f).let { padding ->
            setPadding(padding, 0, padding, 0)
        }

        for (i in 0..6) {
            val dayView = inflater.inflate(R.layout.schedule_view_picker_day, this, false) as DayView
            dayViews.add(dayView)
            addView(dayView)
        }
        // Lets children draw into the 8dp side padding.
        clipToPadding = false
    }

}

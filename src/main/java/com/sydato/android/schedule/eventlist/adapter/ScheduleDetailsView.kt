/*
 * Fills the location line of one schedule row from the row's data, showing or hiding it.
 */
package com.sydato.android.schedule.eventlist.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.model.ScheduleRowData

/** The details line of a schedule row: where the session is. */
class ScheduleDetailsView(private val rowView: View) {

    fun setDetails(context: Context, data: ScheduleRowData, showLocation: Boolean) {
        val location = rowView.findViewById<TextView>(R.id.eventLocation)
        // Shown only when asked for and there is text. Otherwise the line is hidden, so a reused
        // row never keeps an earlier row's location.
        if (showLocation && !TextUtils.isEmpty(data.locationText)) {
            location.text = data.locationText
            location.visibility = View.VISIBLE
        } else {
            location.visibility = View.GONE
        }
    }
}

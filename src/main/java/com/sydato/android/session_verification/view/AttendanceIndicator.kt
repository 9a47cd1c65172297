/*
 * Draws a round status dot whose fill colour and spoken description both follow one boolean. The
 * oval GradientDrawable is built once and set as the background, so setAttending only recolours
 * it. The init block calls setAttending(false), so a freshly inflated dot reads as not attended.
 */
package com.sydato.android.session_verification.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.sydato.android.R
import com.sydato.ui.util.AppThemeUtil

/** A dot: green while the attendee's check-in stands, grey otherwise. */
class AttendanceIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val dot = GradientDrawable().apply { shape = GradientDrawable.OVAL }

    init {
        background = dot
        setAttending(false)
    }

    fun setAttending(attending: Boolean) {
        dot.setColor(AppThemeUtil.getColor(context,
            if (attending) R.color.scan_success_green else R.color.app_bgd_icon_secondary))
        // The description changes together with the colour, so screen readers report the same
        // state that is drawn.
        contentDescription = context.getString(if (attending) R.string.ATTENDED else R.string.NOT_ATTENDED)
    }
}

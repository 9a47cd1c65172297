/*
 * A day cell of the picker, redrawn through setDate for one of three modes. A tap posts
 * DaySelectedEvent, and the container answers it by showing that day in the pager and the picker.
 */
package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.sydato.android.R
import com.sydato.android.schedule.event.DaySelectedEvent
import com.sydato.ui.util.AppThemeUtil
import org.joda.time.LocalDate

/**
 * One day of the date picker: its day number, circled when selected, dimmed when the schedule has
 * nothing on it. A tap on a day that is not disabled selects it.
 */
class DayView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /**
     * SELECTED is the shown day, ENABLED a day with sessions, DISABLED a day without them.
     */
    enum class Mode { SELECTED, ENABLED, DISABLED }

    /**
     * Null until setDate runs; taps are ignored until then.
     */
    var date: LocalDate? = null
        private set

    var mode: Mode = Mode.ENABLED
        private set

    init {
        gravity = Gravity.CENTER
        setOnClickListener {
            val day = date
            // A disabled day can't be chosen by tapping; it can still be selected from code.
            if (day != null && mode != Mode.DISABLED) {
                DaySelectedEvent(day).post()
            }
        }
    }

    /** Shows the day in the given mode; today's number is bold. */
    fun setDate(date: LocalDate, mode: Mode, isToday: Boolean) {
        this.date = date
        this.mode = mode
        text = date.dayOfMonth.toString()
        // Reads the full date aloud instead of only the day number.
        contentDescription = date.toString()
        setTypeface(null, if (isToday) Typeface.BOLD else Typeface.NORMAL)
        when (mode) {
            Mode.SELECTED -> {
                // A new circle is made on every call in this mode.
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(AppThemeUtil.getColor(context, R.color.picker_icon_primary))
                }
                setTextColor(AppThemeUtil.getColor(context, R.color.picker_text_selected))
                // Each mode sets the opacity again, since an earlier DISABLED call may have left
                // it at 0.4.
                alpha = 1f
            }
            Mode.ENABLED -> {
                background = null
                setTextColor(AppThemeUtil.getColor(context, R.color.picker_text_main))
                alpha = 1f
            }
            Mode.DISABLED -> {
                background = null
                setTextColor(AppThemeUtil.getColor(context, R.color.picker_text_sub))
                alpha = 0.4f
            }
        }
    }

    fun setDateTextSize(sp: Float) {
        // Sizes the text in sp, so it follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
    }
}

/*
 * The shared base of the picker bodies. The week and month pagers use its rangeCalculator and
 * bindWeek to lay out and fill rows of seven days, and weekRange gives the days that a swiped week
 * covers.
 */
package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sydato.android.schedule.picker.RangeCalculator
import com.sydato.android.schedule.picker.util.LocalDateRange
import java.util.Locale
import org.joda.time.LocalDate

/** A picker body (week strip or month grid) that pages through the schedule's dates. */
abstract class TimeContainerView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Reads the default locale when the view is built; the pagers reach it through the view they
     * are given with setListener.
     */
    val rangeCalculator = RangeCalculator(Locale.getDefault())

    /**
     * Takes the lists as they are given, without copying them.
     */
    fun setDates(enabledDates: MutableList<LocalDate>, allDates: MutableList<LocalDate>) {
        applyDates(enabledDates, allDates)
    }

    abstract fun applyDates(enabledDates: List<LocalDate>, allDates: List<LocalDate>)

    abstract fun setSelectedDate(date: LocalDate, animated: Boolean)

    /** The first day the picker shows: the schedule's first day, or today without one. */
    protected fun getFirstDate(allDates: List<LocalDate>): LocalDate = allDates.firstOrNull() ?: LocalDate.now()

    /** Fills a row of day views with the seven days from weekStart, marking the selected and disabled ones. */
    fun bindWeek(week: WeekView, weekStart: LocalDate, enabledDates: List<LocalDate>, selectedDate: LocalDate?, month: Int?) {
        val today = LocalDate.now()
        // Fills the seven cells from weekStart, one day each.
        for (i in 0..6) {
            val day = weekStart.plusDays(i)
            val dayView = week.dayViews[i]
            val mode = when {
                // The selection wins over enabled and disabled, so a selected day with no sessions
                // still shows the circle.
                day == selectedDate -> DayView.Mode.SELECTED
                enabledDates.contains(day) -> DayView.Mode.ENABLED
                else -> DayView.Mode.DISABLED
            }
            dayView.setDate(day, mode, day == today)
            // The week strip passes no month, so all seven days show; the month grid hides days of
            // other months but keeps their space.
            dayView.visibility = if (month == null || day.monthOfYear == month) VISIBLE else INVISIBLE
        }
    }

    /**
     * A range of seven days, weekStart through weekStart plus six, inclusive of both ends.
     */
    fun weekRange(weekStart: LocalDate) = LocalDateRange(weekStart, weekStart.plusDays(6))
}

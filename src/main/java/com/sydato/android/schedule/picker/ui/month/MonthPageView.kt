/*
 * Builds one month of the month picker when MonthViewPager makes a page for it. Each row is a week
 * of the container's layout, filled by bindWeek with the month's number, so days of the next and
 * previous months stay hidden.
 */
package com.sydato.android.schedule.picker.ui.month

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.sydato.android.R
import com.sydato.android.schedule.picker.ui.TimeContainerView
import com.sydato.android.schedule.picker.ui.WeekView
import org.joda.time.LocalDate

/** One month of the month picker: a row of days for each calendar week the month touches. */
class MonthPageView(context: Context, container: TimeContainerView, month: LocalDate, enabledDates: List<LocalDate>, selectedDate: LocalDate?) :
    LinearLayout(context) {

    private val weeks = ArrayList<WeekView>()

    /**
     * True for months that fill four or five rows.
     */
    val isFiveWeekMonth: Boolean
        get() = weeks.size <= 5

    init {
        orientation = VERTICAL
        val first = month.dayOfMonth().withMinimumValue()
        // A 31-day month that starts on the last day of a week needs 6 rows: 1 day, then 4 full
        // weeks, then 2 days.
        val rows = container.rangeCalculator.weeksSpanned(first, month.dayOfMonth().withMaximumValue())
        // The first row starts before the 1st when the month begins mid-week.
        var weekStart = container.rangeCalculator.startOfWeek(first)
        for (i in 0 until rows) {
            val week = LayoutInflater.from(context).inflate(R.layout.schedule_view_picker_week, this, false) as WeekView
            container.bindWeek(week, weekStart, enabledDates, selectedDate, first.monthOfYear)
            weeks.add(week)
            addView(week)
            weekStart = weekStart.plusWeeks(1)
        }
    }

    /** Sets the opacity of every row except the selected week's, which stays fully shown. */
    fun setOpacity(alpha: Float, weekOfMonth: Int) {
        // weekOfMonth is an index into the rows; a value outside them fades every row.
        weeks.forEachIndexed { index, week -> week.alpha = if (index == weekOfMonth) 1f else alpha }
    }
}

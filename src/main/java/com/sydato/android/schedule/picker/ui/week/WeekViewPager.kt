/*
 * A pager with one page per locale week, from the week of the schedule's first day to the week of
 * its last. Week starts and counts come from the RangeCalculator of the view given to setListener,
 * so setListener must run before setDates or any paging. A swipe to a week that does not hold the
 * selection posts WeekPickerSwipedEvent with that week's seven days, and selecting a day in code
 * moves to its week without posting.
 */
package com.sydato.android.schedule.picker.ui.week

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sydato.android.R
import com.sydato.android.schedule.event.WeekPickerSwipedEvent
import com.sydato.android.schedule.picker.ui.TimeContainerView
import com.sydato.android.schedule.picker.ui.WeekView
import org.joda.time.LocalDate
import org.joda.time.Weeks

/** Pages of one week each, from the week of the schedule's first day to that of its last. */
class WeekViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    /**
     * Read with !! by setDates, pageOf, the swipe listener and instantiateItem.
     */
    private var listener: TimeContainerView? = null
    /**
     * setDates replaces it with a locale week start.
     */
    private var firstWeekStart: LocalDate = LocalDate.now()
    private var weekCount = 1
    private var enabledDates: List<LocalDate> = emptyList()
    var selectedDate: LocalDate? = null
        private set

    init {
        adapter = WeekAdapter()
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // A page the user swiped to, not the one holding the selection, moves the selection.
                val selected = selectedDate
                // Because setSelectedDate stores the day before moving, its own move matches
                // pageOf and posts nothing.
                if (selected == null || position != pageOf(selected)) {
                    WeekPickerSwipedEvent(listener!!.weekRange(weekStart(position))).post()
                }
            }
        })
    }

    fun setListener(listener: TimeContainerView) {
        this.listener = listener
    }

    fun setDates(first: LocalDate, enabledDates: List<LocalDate>, allDates: List<LocalDate>) {
        val calculator = listener!!.rangeCalculator
        // Pages count from the start of the first day's week, not from the first day itself.
        firstWeekStart = calculator.startOfWeek(first)
        // With a Monday start, a Thursday first day and a last day ten days later, the Sunday of
        // the next week, span 2 weeks and give 2 pages; an empty list gives one page.
        weekCount = calculator.weeksSpanned(first, allDates.lastOrNull() ?: first)
        this.enabledDates = enabledDates
        adapter!!.notifyDataSetChanged()
    }

    fun setSelectedDate(date: LocalDate, animated: Boolean) {
        selectedDate = date
        // Rebuilds every page, which moves the circle to the new day.
        adapter!!.notifyDataSetChanged()
        setCurrentItem(pageOf(date), animated)
    }

    /**
     * Page n starts n weeks after the first week's start.
     */
    private fun weekStart(position: Int): LocalDate = firstWeekStart.plusWeeks(position)

    private fun pageOf(date: LocalDate): Int =
        Weeks.weeksBetween(firstWeekStart, listener!!.rangeCalculator.startOfWeek(date)).weeks.coerceIn(0, weekCount - 1)

    private inner class WeekAdapter : PagerAdapter() {
        override fun getCount(): Int = weekCount

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        // Every notifyDataSetChanged rebuilds all pages, so they show the latest dates and
        // selection.
        override fun getItemPosition(item: Any): Int = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val week = LayoutInflater.from(context).inflate(R.layout.schedule_view_picker_week, container, false) as WeekView
            // Passes no month, so all seven days stay visible even across a month's end.
            listener!!.bindWeek(week, weekStart(position), enabledDates, selectedDate, null)
            container.addView(week)
            return week
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }
}

/*
 * A pager with one page per calendar month. setDates sets the first month and the page count, and
 * setSelectedDate moves to the month that holds a day. A swipe to a month that does not hold the
 * selection posts MonthPickerSwipedEvent with that month's range. Each notifyDataSetChanged
 * rebuilds every page, because getItemPosition returns POSITION_NONE.
 */
package com.sydato.android.schedule.picker.ui.month

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sydato.android.schedule.event.MonthPickerSwipedEvent
import com.sydato.android.schedule.picker.ui.TimeContainerView
import com.sydato.android.schedule.picker.util.LocalDateRange
import org.joda.time.LocalDate
import org.joda.time.Months

/** Pages of one month each, from the month of the schedule's first day to that of its last. */
class MonthViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    /**
     * Must be set before any page is built, because instantiateItem reads it with !!.
     */
    private var listener: TimeContainerView? = null
    /**
     * Always the first day of a month, so adding months to it gives first days too.
     */
    private var firstMonth: LocalDate = LocalDate.now().dayOfMonth().withMinimumValue()
    private var monthCount = 1
    private var enabledDates: List<LocalDate> = emptyList()
    var selectedDate: LocalDate? = null
        private set

    init {
        adapter = MonthAdapter()
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val selected = selectedDate
                // Moving to the selection's own page in code does not post the event.
                if (selected == null || position != pageOf(selected)) {
                    val month = firstMonth.plusMonths(position)
                    // The range runs from the 1st to the month's last day, inclusive.
                    MonthPickerSwipedEvent(LocalDateRange(month, month.dayOfMonth().withMaximumValue())).post()
                }
            }
        })
    }

    fun setListener(listener: TimeContainerView) {
        this.listener = listener
    }

    fun setDates(first: LocalDate, enabledDates: List<LocalDate>, allDates: List<LocalDate>) {
        firstMonth = first.dayOfMonth().withMinimumValue()
        // The page count is worked out without the old cap, so the last month counts in full. For
        // example, a first day in January and a last day in March give 2 + 1 = 3 pages; an empty
        // list gives one page.
        monthCount = pageOf(allDates.lastOrNull() ?: first, Int.MAX_VALUE) + 1
        this.enabledDates = enabledDates
        adapter!!.notifyDataSetChanged()
    }

    fun setSelectedDate(date: LocalDate, animated: Boolean) {
        selectedDate = date
        // Pages are rebuilt first, so the circle moves to the new day before the pager turns.
        adapter!!.notifyDataSetChanged()
        // selectedDate is already set, so this move does not post a swipe event.
        setCurrentItem(pageOf(date), animated)
    }

    private fun pageOf(date: LocalDate, max: Int = monthCount - 1): Int =
        Months.monthsBetween(firstMonth, date.dayOfMonth().withMinimumValue()).months.coerceIn(0, max)

    private inner class MonthAdapter : PagerAdapter() {
        override fun getCount(): Int = monthCount

        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun getItemPosition(item: Any): Int = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each page gets the lists and the selection as they are when it is built; later
            // changes reach it only through a rebuild.
            val page = MonthPageView(context, listener!!, firstMonth.plusMonths(position), enabledDates, selectedDate)
            // The picker finds the shown page by its position.
            page.tag = position.toString()
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }
}

/*
 * Hosts the week pager inside the shared time container. After inflation it registers the
 * container as the pager's listener, then forwards date lists and selection changes to the pager.
 * applyDates passes the value getFirstDate derives from allDates, along with both lists.
 */
package com.sydato.android.schedule.picker.ui.week

import android.content.Context
import android.util.AttributeSet
import com.sydato.android.R
import com.sydato.android.schedule.picker.ui.TimeContainerView
import org.joda.time.LocalDate

class WeekContainerView : TimeContainerView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<WeekViewPager>(R.id.weekPagerView).setListener(this)
    }

    override fun applyDates(enabledDates: List<LocalDate>, allDates: List<LocalDate>) {
        findViewById<WeekViewPager>(R.id.weekPagerView).setDates(getFirstDate(allDates), enabledDates, allDates)
    }

    override fun setSelectedDate(date: LocalDate, animated: Boolean) {
        findViewById<WeekViewPager>(R.id.weekPagerView).setSelectedDate(date, animated)
    }

}

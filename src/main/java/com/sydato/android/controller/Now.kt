/*
 * Example: after onNowTimeShown on a Monday, isNowTimePending(Monday) is false for the rest of
 * that day. On Tuesday, isNowTimePending(Tuesday) is true again, and other dates are never
 * pending.
 */
package com.sydato.android.controller

import com.sydato.util.eventbus.Event
import org.joda.time.LocalDate

/** Remembers whether the schedule still has to scroll to the current time, once a day's list for today shows. */
object Now {

    private var shownOn: LocalDate? = null

    /** True for today until the list has scrolled to the current time. */
    fun isNowTimePending(date: LocalDate?): Boolean {
        val today = LocalDate.now()
        return date == today && shownOn != today
    }

    fun onNowTimeShown() {
        shownOn = LocalDate.now()
    }

    /** Asks the shown day lists to scroll to the current time. */
    class ShowNowTime : Event()
}

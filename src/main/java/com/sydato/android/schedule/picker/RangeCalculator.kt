/*
 * Maps dates to the start of their locale week and counts weeks between two week starts; both
 * pickers page by it.
 */
package com.sydato.android.schedule.picker

import java.util.Calendar
import java.util.Locale
import org.joda.time.LocalDate
import org.joda.time.Weeks

/** Counts calendar weeks, which start on the locale's first day of the week. */
class RangeCalculator(locale: Locale) {

    /** Joda's day of week (Monday 1 .. Sunday 7) on which the locale's weeks start. */
    private val firstDayOfWeek: Int = (Calendar.getInstance(locale).firstDayOfWeek + 5) % 7 + 1

    /**
     * Steps back to the week's first day. With a Monday start, a Thursday (4) steps back (4-1+7)%7
     * = 3 days; with a Sunday start (7), it steps back 4 days.
     */
    fun startOfWeek(date: LocalDate): LocalDate = date.minusDays((date.dayOfWeek - firstDayOfWeek + 7) % 7)

    /** The number of calendar weeks that the days from start to end touch, at least 1. */
    fun weeksSpanned(start: LocalDate, end: LocalDate): Int =
        Weeks.weeksBetween(startOfWeek(start), startOfWeek(end)).weeks + 1
}

/*
 * Chooses the default start of a new personal meeting from the clock and the guide's first day.
 */
package com.sydato.android.schedule.adhoc.util

import android.content.Context
import com.sydato.persistence.guideset.guide.Guide
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

/**
 * Picks where a new personal meeting starts.
 */
class EventStartDateUtil {

    companion object {
        /**
         * The next full hour from now; before the guide's event has begun, that hour on the
         * event's first day.
         */
        fun getSessionStartDateBasedOnEventStartDate(context: Context, guide: Guide): LocalDateTime {
            // Truncates to the hour and adds one. At 10:37:12 this gives 11:00:00, at exactly
            // 10:00 it gives 11:00, and after 23:00 it falls on the next day.
            val nextHour = LocalDateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).withMinuteOfHour(0).plusHours(1)
            // startDate is parsed as an ISO date. A guide without one starts the meeting at the
            // next hour.
            val firstDay = guide.summary.startDate?.let { LocalDate.parse(it) } ?: return nextHour
            // Only the day moves, the hour is kept: if the event begins three days from now, the
            // meeting starts at 11:00 on that first day.
            return if (nextHour.toLocalDate().isBefore(firstDay)) firstDay.toLocalDateTime(nextHour.toLocalTime()) else nextHour
        }
    }
}

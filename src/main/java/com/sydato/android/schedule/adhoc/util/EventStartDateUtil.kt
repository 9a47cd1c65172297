package com.sydato.android.schedule.adhoc.util

import android.content.Context
import com.sydato.persistence.guideset.guide.Guide
import org.joda.time.LocalDateTime

/**
 * Picks where a new personal meeting starts.
 */
class EventStartDateUtil {

    companion object {
        /** The next full hour from now. */
        fun getSessionStartDateBasedOnEventStartDate(context: Context, guide: Guide): LocalDateTime {
            return LocalDateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).withMinuteOfHour(0).plusHours(1)
        }
    }
}

/*
 * Selects the guide's sessions that overlap one schedule day, then narrows them to the wanted
 * tracks. The day's bounds are built in local time and printed with GuideEvent.LOCAL_TIME, so the
 * comparison is on stored text in that format. An empty track list keeps every track.
 */
package com.sydato.android.network

import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guide.GuideEventDao
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

/**
 * The sessions of one day of a guide's schedule, optionally of some tracks only. The day runs from
 * hourOffset o'clock to hourOffset o'clock the next day, in the guide's local time.
 */
class EventsForDateQuery(
    val date: LocalDate,
    val hourOffset: Int,
    val guideId: Int,
    val tracks: List<Long>,
    val dateTimeZone: DateTimeZone
) {

    /** The day's sessions, those that start on it and those that run into it, by start time. */
    fun run(dao: GuideEventDao): List<GuideEvent> {
        val dayStart = date.toLocalDateTime(org.joda.time.LocalTime(hourOffset, 0))
        val dayEnd = dayStart.plusDays(1)
        val start = GuideEvent.LOCAL_TIME.print(dayStart)
        val end = GuideEvent.LOCAL_TIME.print(dayEnd)
        // Keeps a session that starts before the day's end and either starts at or after the day's
        // start or ends after it. With hourOffset 4, a session from 02:00 to 05:00 on the date is
        // kept because it ends after 04:00.
        val events = dao.queryBuilder()
            .where(
                GuideEventDao.Properties.StartTime.lt(end),
                dao.queryBuilder().or(
                    GuideEventDao.Properties.StartTime.ge(start),
                    GuideEventDao.Properties.EndTime.gt(start)
                )
            )
            .orderAsc(GuideEventDao.Properties.StartTime)
            .list()
        // A session stays if any one of its track ids is wanted.
        return if (tracks.isEmpty()) events else events.filter { event -> trackIds(event).any { it in tracks } }
    }

    companion object {
        /**
         * Parses a comma list and skips anything that is not a number, so "3, x,5" gives [3, 5]; a
         * null list gives none.
         */
        fun trackIds(event: GuideEvent): List<Long> =
            event.trackIds?.split(",")?.mapNotNull { it.trim().toLongOrNull() } ?: emptyList()
    }
}

package com.sydato.android.network

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.sydato.android.R
import com.sydato.android.model.EventLimitedData
import com.sydato.android.model.ScheduleRowData
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.persistence.guide.DaoSession
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guideset.guide.Guide
import java.util.concurrent.Executors
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat

/**
 * Loads the rows of one day's schedule list from the guide's database, one load at a time in the
 * background, and hands them to the listener on the main thread.
 */
class LoadItems private constructor(
    private val query: EventsForDateQuery?,
    private val date: LocalDate?,
    private val hourOffset: Int,
    private val guide: Guide,
    private val context: Context,
    private val listener: Listener,
    private val includePersonalItems: Boolean,
    private val attendingOnly: Boolean
) {

    interface Listener {
        fun onItemsLoaded(items: List<ScheduleRowData>?)
    }

    @Volatile
    private var cancelled = false

    fun queueSerial() {
        SERIAL.execute {
            val items = if (query == null || date == null) null else load(query, date)
            Handler(Looper.getMainLooper()).post {
                if (!cancelled) {
                    listener.onItemsLoaded(items)
                }
            }
        }
    }

    fun cancel() {
        cancelled = true
    }

    private fun load(query: EventsForDateQuery, date: LocalDate): List<ScheduleRowData> {
        val session = guide.getDatabase(context).session
        val events = query.run(session.guideEventDao)
            .filter { !attendingOnly || ScheduleUtil.isAddedToMySchedule(context, it.id) }
        return events.map { row(it, query, date, session) }
            .sortedWith(compareBy({ it.headerId }, { it.startDate }))
    }

    private fun row(
        event: GuideEvent,
        query: EventsForDateQuery,
        date: LocalDate,
        session: DaoSession
    ): ScheduleRowData {
        val zone = query.dateTimeZone
        val start = event.localStart
        val end = event.localEnd
        val startsOnDate = start.toLocalDate() == date
        val lastDayOfMultiDay = !startsOnDate && end != null && end.toLocalDate() == date
        val allDay = event.allDay || (!startsOnDate && !lastDayOfMultiDay)
        val allDayText = context.getString(R.string.ALL_DAY)
        val startText = if (event.allDay) allDayText else TIME.print(start)
        val endText = if (event.allDay || end == null) null else TIME.print(end)
        val headerId = if (allDay || lastDayOfMultiDay) -1L else start.millisOfDay / 60000L
        val trackIds = EventsForDateQuery.trackIds(event)
        val colors = if (trackIds.isEmpty()) null else trackIds.mapNotNull { session.guideTrackDao.load(it)?.color }.map { Color.parseColor(it) }
        event.initDates(zone)

        val row = ScheduleRowData(
            guide.guideId.toLong(), event.id, event.name, startText, endText,
            event.locationId?.let { session.guideLocationDao.load(it)?.name }, if (headerId == -1L) allDayText else startText, headerId,
            colors, event.allowAdd, allDay, lastDayOfMultiDay, event.startDate, event.endDate
        )
        row.guideEvent = event
        val opens: LocalDateTime? = event.registrationOpens?.let { LocalDateTime.parse(it, GuideEvent.LOCAL_TIME) }
        row.eventLimitedData = EventLimitedData(
            event.registrationRequired, opens?.toDateTime(zone),
            event.spotsRemaining != null && event.spotsRemaining <= 0, event.waitlist
        )
        return row
    }

    companion object {
        private val SERIAL = Executors.newSingleThreadExecutor()
        private val TIME = DateTimeFormat.shortTime()

        /** The day's sessions in the user's own schedule. */
        fun getLoadAttending(query: EventsForDateQuery?, date: LocalDate?, hourOffset: Int, guide: Guide, appContext: Context, listener: Listener, includePersonalItems: Boolean) =
            LoadItems(query, date, hourOffset, guide, appContext, listener, includePersonalItems, true)

        /** All the day's sessions (of the query's tracks). */
        fun getLoadAll(query: EventsForDateQuery?, date: LocalDate?, hourOffset: Int, guide: Guide, appContext: Context, listener: Listener, includePersonalItems: Boolean) =
            LoadItems(query, date, hourOffset, guide, appContext, listener, includePersonalItems, false)
    }
}

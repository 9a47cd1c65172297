/*
 * Builds one day's schedule rows: the query's sessions, only those in the user's schedule when
 * attendingOnly, plus the user's personal meetings when asked, sorted by header then start. All
 * instances share one single-thread executor, so loads run one by one in the order queued, and
 * each result is posted to the main looper. cancel only stops that delivery; the load still runs.
 * A missing query or date delivers null.
 */
package com.sydato.android.network

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.sydato.android.R
import com.sydato.android.model.EventLimitedData
import com.sydato.android.model.ScheduleRowData
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.android.schedule.util.ScheduleUtilKotlin
import com.sydato.persistence.AdHocScheduleItemDao
import com.sydato.persistence.MeetingInvitation
import com.sydato.persistence.SchedulePersistence
import com.sydato.persistence.guide.DaoSession
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.persistence.util.GlobalsUtil
import java.util.Date
import java.util.concurrent.Executors
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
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

    /**
     * Written by cancel and read in the block posted to the main thread; volatile makes the write
     * visible there.
     */
    @Volatile
    private var cancelled = false

    fun queueSerial() {
        SERIAL.execute {
            val items = if (query == null || date == null) null else load(query, date)
            Handler(Looper.getMainLooper()).post {
                // Checked at delivery, so a cancel that comes between queueing and the post still
                // stops the callback.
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
            .filter { !attendingOnly || ScheduleUtil.isAddedToMySchedule(context, guide.guideId.toLong(), it.id) }
        val rows = events.map { row(it, query, date, session) }
        val personal = if (includePersonalItems) personalRows(query, date) else emptyList()
        // headerId first puts all-day and last-day rows (-1) above timed ones, then orders by
        // start minute (9:00 is 540, 9:30 is 570); equal headers order by startDate.
        return (rows + personal).sortedWith(compareBy({ it.headerId }, { it.startDate }))
    }

    private fun row(event: GuideEvent, query: EventsForDateQuery, date: LocalDate, session: DaoSession): ScheduleRowData {
        val zone = query.dateTimeZone
        val trackIds = EventsForDateQuery.trackIds(event)
        // Track colours come from the track table; unknown or colourless tracks are dropped, and a
        // session with no track ids gets null.
        val colors = if (trackIds.isEmpty()) null else trackIds.mapNotNull { session.guideTrackDao.load(it)?.color }.map { Color.parseColor(it) }
        // Runs before localStart, localEnd, startDate and endDate are read below.
        event.initDates(zone)
        val row = timeRow(
            event.id, event.name, event.localStart, event.localEnd, event.allDay, date,
            event.locationId?.let { session.guideLocationDao.load(it)?.name }, colors, event.allowAdd, event.startDate, event.endDate
        )
        row.guideEvent = event
        // The opening time is stored as local text in GuideEvent.LOCAL_TIME's format and is placed
        // in the guide's zone here.
        val opens: LocalDateTime? = event.registrationOpens?.let { LocalDateTime.parse(it, GuideEvent.LOCAL_TIME) }
        row.eventLimitedData = EventLimitedData(
            event.registrationRequired, opens?.toDateTime(zone),
            event.spotsRemaining != null && event.spotsRemaining <= 0, event.waitlist
        )
        return row
    }

    /**
     * The user's personal meetings in the guide on the day: the user's own, and others' that the
     * user was invited to and has not declined.
     */
    private fun personalRows(query: EventsForDateQuery, date: LocalDate): List<ScheduleRowData> {
        val zone = query.dateTimeZone
        // These bounds are instants in the guide's zone, because personal meetings keep Date times
        // rather than local text.
        val dayStart = date.toLocalDateTime(LocalTime(hourOffset, 0)).toDateTime(zone).toDate()
        val dayEnd = date.plusDays(1).toLocalDateTime(LocalTime(hourOffset, 0)).toDateTime(zone).toDate()
        val dao = SchedulePersistence.getSession(context).adHocScheduleItemDao
        val items = dao.queryBuilder()
            .where(
                AdHocScheduleItemDao.Properties.GuideId.eq(guide.guideId),
                AdHocScheduleItemDao.Properties.Hidden.eq(false),
                AdHocScheduleItemDao.Properties.StartTime.lt(dayEnd),
                dao.queryBuilder().or(AdHocScheduleItemDao.Properties.StartTime.ge(dayStart), AdHocScheduleItemDao.Properties.EndTime.gt(dayStart))
            )
            .list()
        val user = GlobalsUtil.CURRENT_USER
        return items.mapNotNull { item ->
            val own = item.userId == null || item.userId == user?.id
            val invitation = if (own) null else ScheduleUtilKotlin.getMyRelevantMeetingInvitation(context, item)
            // Others' meetings need an invitation that is not rejected, so pending and accepted
            // ones show.
            if (!own && (invitation == null || invitation.status == MeetingInvitation.REJECTED)) {
                return@mapNotNull null
            }
            val start = LocalDateTime(item.startTime, zone)
            val end = item.endTime?.let { LocalDateTime(it, zone) }
            val row = timeRow(item.id, item.title, start, end, item.allDay, date, item.locationName, null, false, item.startTime, item.endTime)
            // Needs no registration and is never full, so getCanRegister gives true.
            row.eventLimitedData = EventLimitedData(false, null, false, false)
            row.setAdHocScheduleItem(item, invitation)
            row
        }
    }

    /** A row of something from start to end, as it shows on the date. */
    private fun timeRow(
        id: Long, title: String, start: LocalDateTime, end: LocalDateTime?, allDayItem: Boolean, date: LocalDate,
        location: String?, colors: List<Int>?, allowAdd: Boolean, startDate: Date, endDate: Date?
    ): ScheduleRowData {
        // A session from Monday 10:00 to Wednesday 12:00 starts on Monday, is all day on Tuesday
        // and is lastDayOfMultiDay on Wednesday.
        val startsOnDate = start.toLocalDate() == date
        val lastDayOfMultiDay = !startsOnDate && end != null && end.toLocalDate() == date
        val allDay = allDayItem || (!startsOnDate && !lastDayOfMultiDay)
        val allDayText = context.getString(R.string.ALL_DAY)
        // Only an all-day item gets the all-day label here; a middle day of a multi-day item still
        // shows its start time.
        val startText = if (allDayItem) allDayText else TIME.print(start)
        val endText = if (allDayItem || end == null) null else TIME.print(end)
        // Minutes since midnight of the start, so 14:45 gives 885; -1 groups all-day and last-day
        // rows under the all-day header.
        val headerId = if (allDay || lastDayOfMultiDay) -1L else start.millisOfDay / 60000L
        return ScheduleRowData(
            guide.guideId.toLong(), id, title, startText, endText, location,
            if (headerId == -1L) allDayText else startText, headerId,
            colors, allowAdd, allDay, lastDayOfMultiDay, startDate, endDate
        )
    }

    companion object {
        /**
         * Shared by every instance, so loads for any day wait behind each other.
         */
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

/*
 * Looks up a personal meeting, the signed-in user's invitation to it, and its organizer. The
 * lookups read the SchedulePersistence session's DAOs and the attendee cache. Each one returns
 * null instead of throwing when an id, the user or the row is missing.
 */
package com.sydato.android.schedule.util

import android.content.Context
import com.sydato.attendees.AsyncTaskNetworkingDataFetch
import com.sydato.models.User
import com.sydato.persistence.AdHocScheduleItem
import com.sydato.persistence.AdHocScheduleItemDao
import com.sydato.persistence.MeetingInvitation
import com.sydato.persistence.MeetingInvitationDao
import com.sydato.persistence.SchedulePersistence
import com.sydato.persistence.util.GlobalsUtil

object ScheduleUtilKotlin {

    /** The stored personal meeting with this id in this guide, or null. */
    fun getAdHocScheduleItem(context: Context, guideId: Long, eventId: Long): AdHocScheduleItem? {
        // The row must match both the meeting id and the guide id, and no match gives null.
        return SchedulePersistence.getSession(context).adHocScheduleItemDao.queryBuilder()
            .where(
                AdHocScheduleItemDao.Properties.Id.eq(eventId),
                AdHocScheduleItemDao.Properties.GuideId.eq(guideId)
            )
            .unique()
    }

    /** The signed-in user's invitation to the meeting, or null when the user has none. */
    fun getMyRelevantMeetingInvitation(context: Context, item: AdHocScheduleItem): MeetingInvitation? {
        // Without a signed-in user, or without a meeting id, the method returns null before any
        // query runs.
        val user = GlobalsUtil.CURRENT_USER ?: return null
        val meetingId = item.meetingId ?: return null
        return SchedulePersistence.getSession(context).meetingInvitationDao.queryBuilder()
            .where(
                MeetingInvitationDao.Properties.MeetingId.eq(meetingId),
                MeetingInvitationDao.Properties.UserId.eq(user.id)
            )
            .unique()
    }

    /** The meeting's organizer: the signed-in user, or a fetched attendee of the guide; null when not known. */
    fun getAdHocScheduleItemOwner(context: Context, item: AdHocScheduleItem): User? {
        val ownerId = item.userId ?: return null
        val user = GlobalsUtil.CURRENT_USER
        // When the signed-in user organized the meeting they are returned directly, so they are
        // found even if the attendee cache lacks them. Anyone else comes from the cache by product
        // identifier and user id, which may give null.
        return if (user != null && user.id == ownerId) user else AsyncTaskNetworkingDataFetch.getCachedAttendee(item.productIdentifier, ownerId)
    }
}

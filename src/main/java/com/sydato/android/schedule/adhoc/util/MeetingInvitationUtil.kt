/*
 * Refreshes stored meeting invitations from a server answer, meeting by meeting, leaving meetings
 * the answer does not mention untouched.
 */
package com.sydato.android.schedule.adhoc.util

import android.content.Context
import com.sydato.persistence.MeetingInvitation
import com.sydato.persistence.MeetingInvitationDao
import com.sydato.persistence.SchedulePersistence

/** Keeps the stored meeting invitations in step with the server's. */
object MeetingInvitationUtil {

    /** Stores a meeting's invitations as the server gave them, dropping the stored ones it no longer has. */
    @JvmStatic
    fun saveMeetingInvitationsAndClear(context: Context, invitations: List<MeetingInvitation>) {
        val dao = SchedulePersistence.getSession(context).meetingInvitationDao
        // Only meetings named in the list are cleared. An empty list deletes nothing, and
        // invitations without a meeting id are added without clearing anything.
        for (meetingId in invitations.mapNotNull { it.meetingId }.distinct()) {
            dao.queryBuilder().where(MeetingInvitationDao.Properties.MeetingId.eq(meetingId)).buildDelete().executeDeleteWithoutDetachingEntities()
        }
        dao.insertOrReplaceInTx(invitations)
        // The delete leaves cached entities in place, so all are detached and later reads load
        // fresh rows.
        dao.detachAll()
    }
}

/*
 * Runs the two-way sync of personal meetings on its own thread. Meetings edited on the device are
 * created or updated on the server first. Then the user's meetings for the guide are fetched and
 * stored, and then the user's invitations and the meetings they point to. Every fetched meeting
 * goes through store, which matches it to a local row by clientId and leaves rows still marked
 * edited alone, so a local change is not overwritten before it has gone up. toPayload and
 * fromPayload convert between stored rows and the server's form, and a broadcast tells the
 * schedule to reload when every step succeeds.
 */
package com.sydato.android.schedule.adhoc.util

import android.content.Context
import android.util.Log
import com.sydato.android.schedule.MeetingInvitationApi
import com.sydato.android.schedule.fragment.ScheduleContainerFragment
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.sync.messaging.BroadcastMessageManager
import com.sydato.persistence.AdHocScheduleItem
import com.sydato.persistence.AdHocScheduleItemDao
import com.sydato.persistence.MeetingInvitationDao
import com.sydato.persistence.SchedulePersistence
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import org.greenrobot.greendao.DaoException
import java.io.IOException
import java.util.Date

/**
 * Keeps the user's personal meetings in step with the server.
 */
object AdHocScheduleUtil {

    const val SYNC_THREAD_NAME = "AdHocScheduleSync"

    /**
     * In the background: sends up every meeting changed here, then stores what the server holds
     * for the guide (new meetings, and changes to those not changed here), with the meetings the
     * user is invited to and the invitations; then the schedule reloads. Signed-out users keep
     * their meetings on the device only.
     */
    @JvmStatic
    fun syncUpDown(context: Context) {
        // Without a signed-in user nothing is sent or fetched and no thread starts.
        val user = GlobalsUtil.CURRENT_USER ?: return
        // The thread keeps only the application context, so it holds on to no screen while it
        // runs.
        val appContext = context.applicationContext
        val guideId = GlobalsUtil.GUIDE_ID.toInt()
        // The order matters: local edits go up before the server's copies come down, so store
        // never meets an edit the server has not seen. The reload message goes out only after all
        // three steps succeed.
        Thread({
            try {
                syncUp(appContext)
                syncDown(appContext, user.id, guideId)
                syncInvitations(appContext, user.id, guideId)
                BroadcastMessageManager(appContext).sendMessage(ScheduleContainerFragment.MY_SCHEDULE_ITEM)
            } catch (e: IOException) {
                // execute() throws IOException on a network failure, which ends the run at that
                // step. The later steps are skipped until the next call.
                Log.w(SYNC_THREAD_NAME, "Sync failed", e)
            }
        }, SYNC_THREAD_NAME).start()
    }

    private fun syncUp(context: Context) {
        val dao = SchedulePersistence.getSession(context).adHocScheduleItemDao
        val api = RetrofitProvider.newBuilderApi(AdHocScheduleApi::class.java)
        // Only items marked edited are sent. execute() blocks, which is why this runs on the sync
        // thread.
        for (item in dao.queryBuilder().where(AdHocScheduleItemDao.Properties.Edited.eq(true)).list()) {
            val payload = toPayload(item)
            val builderId = item.builderId
            // An item without a server id is new to the server and is created; one with an id is
            // updated in place.
            val call = if (builderId == null) api.createScheduleItem(payload) else api.updateScheduleItem(builderId, payload)
            // With no body the item is left as it is, still marked edited, so the next sync tries
            // it again.
            val saved = call.execute().body() ?: continue
            // The server's ids are kept so that later syncs update the same meeting instead of
            // creating it again.
            item.builderId = saved.id
            item.meetingId = saved.meetingId
            ScheduleUtil.updateAdHocScheduleItem(context, item, true)
        }
    }

    private fun syncDown(context: Context, userId: Int, guideId: Int) {
        val dao = SchedulePersistence.getSession(context).adHocScheduleItemDao
        val api = RetrofitProvider.newBuilderApi(AdHocScheduleApi::class.java)
        // A null body stores nothing and leaves the local meetings as they are.
        val remoteItems = api.getScheduleItems(userId, guideId).execute().body() ?: return
        for (remote in remoteItems) {
            store(context, dao, remote)
        }
    }

    /** Stores the user's invitations (those withdrawn go), and the guide's meetings they are for. */
    private fun syncInvitations(context: Context, userId: Int, guideId: Int) {
        val invitations = RetrofitProvider.newBuilderApi(MeetingInvitationApi::class.java).getMyMeetingInvitations().execute().body() ?: return
        val invitationDao = SchedulePersistence.getSession(context).meetingInvitationDao
        // All stored invitations of this user are deleted before the server's list goes in, so
        // withdrawn ones vanish. detachAll then drops the cached entities the delete left behind,
        // so later reads load the new rows.
        invitationDao.queryBuilder().where(MeetingInvitationDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities()
        invitationDao.insertOrReplaceInTx(invitations)
        invitationDao.detachAll()
        val dao = SchedulePersistence.getSession(context).adHocScheduleItemDao
        val api = RetrofitProvider.newBuilderApi(AdHocScheduleApi::class.java)
        // Each meeting is fetched once: invitations for meetings 5, 5 and 7, plus one with no
        // meeting id, lead to two fetches. A null body skips just that meeting.
        for (meetingId in invitations.mapNotNull { it.meetingId }.distinct()) {
            for (remote in api.getMeetingScheduleItems(meetingId, guideId).execute().body() ?: continue) {
                store(context, dao, remote)
            }
        }
    }

    /** Stores the server's copy of a meeting, unless it was changed here since. */
    private fun store(context: Context, dao: AdHocScheduleItemDao, remote: AdHocScheduleItemPayload) {
        // Local and server copies are matched by clientId, which both sides keep.
        val local = dao.queryBuilder().where(AdHocScheduleItemDao.Properties.ClientId.eq(remote.clientId)).unique()
        if (local != null && local.edited) {
            return
        }
        // Passing the local row id makes the update overwrite that row instead of adding a second
        // one.
        val item = fromPayload(remote, local?.id)
        if (local == null) {
            ScheduleUtil.insertAdHocScheduleItem(context, item)
        } else {
            ScheduleUtil.updateAdHocScheduleItem(context, item, true)
        }
        // The server's guest list replaces the stored one; a missing list clears the guests.
        AdHocScheduleItemUtil.setNewGuestsAndClearOldGuests(context, item.id, (remote.guests ?: emptyList()).toLongArray())
    }

    private fun toPayload(item: AdHocScheduleItem): AdHocScheduleItemPayload {
        // guestList throws DaoException for an item not attached to the database. Such an item
        // goes up with no guests.
        val guests = try {
            item.guestList.map { it.guestId }
        } catch (e: DaoException) {
            emptyList()
        }
        // Dates travel as epoch milliseconds, and a null date stays null.
        return AdHocScheduleItemPayload(
            item.builderId, item.clientId, item.userId, item.guideId, item.productIdentifier,
            item.title, item.description, item.allDay, item.startTime?.time, item.endTime?.time,
            item.reminderMinutesBefore, item.externalLink, item.hidden, item.meetingId,
            item.locationId, item.locationName, item.locationDescription, guests
        )
    }

    private fun fromPayload(remote: AdHocScheduleItemPayload, localId: Long?): AdHocScheduleItem {
        // The last two values mark the item as not edited here and received now, so syncUp does
        // not send the server's own copy back up.
        return AdHocScheduleItem(
            localId, remote.clientId, remote.userId, remote.guideId, remote.productIdentifier,
            remote.title, remote.description, remote.allDay, remote.startTime?.let { Date(it) },
            remote.endTime?.let { Date(it) }, remote.reminderMinutesBefore, remote.externalLink,
            remote.hidden, remote.id, remote.meetingId, remote.locationId, remote.locationName,
            remote.locationDescription, false, Date()
        )
    }
}

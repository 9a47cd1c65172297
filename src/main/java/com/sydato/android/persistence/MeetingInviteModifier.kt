/*
 * Retrofit callbacks for answering an invitation, one per answer, sharing the same steps. On a 2xx
 * response the invitation's status takes the answer and is saved, and the listener hears success.
 * A schedule update event is then posted and a broadcast sent. Any other status, or a network
 * failure, only calls onFailure.
 */
package com.sydato.android.persistence

import android.content.Context
import com.sydato.android.app.activity.guide.details.session.MyScheduleUpdateEvent
import com.sydato.android.schedule.fragment.ScheduleContainerFragment
import com.sydato.persistence.AdHocScheduleItem
import com.sydato.persistence.MeetingInvitation
import com.sydato.persistence.SchedulePersistence
import com.sydato.sync.messaging.BroadcastMessageManager
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Answers to meeting invitations: once the backend took the answer, the stored invitation holds it
 * and the screens showing the user's schedule reload.
 */
class MeetingInviteModifier {

    interface Listener {
        fun onSuccess()
        fun onFailure()
    }

    open class InviteAnswerCallback(
        private val context: Context,
        private val item: AdHocScheduleItem,
        private val invite: MeetingInvitation,
        private val listener: Listener,
        private val answer: String
    ) : Callback<ResponseBody> {

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // A non-2xx answer leaves the stored invitation unchanged.
            if (!response.isSuccessful) {
                listener.onFailure()
                return
            }
            // The given invitation object is changed in place before it is saved, so anything
            // holding it sees the new status.
            invite.status = answer
            SchedulePersistence.getSession(context).meetingInvitationDao.update(invite)
            // The listener hears success before the schedule event and the broadcast go out.
            listener.onSuccess()
            MyScheduleUpdateEvent().post()
            BroadcastMessageManager(context).sendMessage(ScheduleContainerFragment.MY_SCHEDULE_ITEM)
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            listener.onFailure()
        }
    }

    /**
     * Passes MeetingInvitation.ACCEPTED as the answer; the reject variant passes REJECTED.
     */
    class AcceptMeetingInviteCallback(context: Context, item: AdHocScheduleItem, invite: MeetingInvitation, listener: Listener) :
        InviteAnswerCallback(context, item, invite, listener, MeetingInvitation.ACCEPTED)

    class RejectMeetingInviteCallback(context: Context, item: AdHocScheduleItem, invite: MeetingInvitation, listener: Listener) :
        InviteAnswerCallback(context, item, invite, listener, MeetingInvitation.REJECTED)
}

/*
 * Holds the owner, the other users and a status per user id, and redraws through the adapter after
 * every change. Each redraw shows the first userLimit people and reports the full count to the
 * subclass. init applies the stored invitations and shows them before starting the server fetch.
 * The fetch's answer and later updateInvitation calls overwrite statuses by user id.
 */
package com.sydato.android.app.activity.guide.details

import com.sydato.android.schedule.MeetingInvitationApi
import com.sydato.models.User
import com.sydato.persistence.MeetingInvitation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A meeting's guests with the status of each one's invitation, the organizer first: the stored
 * invitations show at once, then the meeting's invitations as the server has them.
 */
abstract class AbstractDetailsGuestPresenter(
    private val adapter: DetailsGuestAdapter,
    private val api: MeetingInvitationApi,
    private val model: Model,
    private val userLimit: Int
) {

    interface Model {
        fun saveInvitations(invitations: List<MeetingInvitation>)
    }

    private var owner: User? = null
    private var users: List<User> = emptyList()
    /**
     * Statuses by user id, skipping invitations with no user id; never cleared, so a user missing
     * from a later list keeps the last status seen.
     */
    private val statuses = HashMap<Int, MeetingStatusImageView.MeetingStatus>()

    /** Called with the number of people the meeting has, organizer included. */
    protected abstract fun onGuestCount(count: Int)

    fun init(meetingId: Long?, owner: User?, invitations: List<MeetingInvitation>?, users: List<User>) {
        this.owner = owner
        // Drops the owner from the guests so they appear once, first; with no owner, nobody is
        // dropped.
        this.users = users.filter { it.id != owner?.id }
        invitations?.forEach { setStatus(it) }
        show()
        meetingId?.let { fetchInvitations(it) }
    }

    fun updateInvitation(invitation: MeetingInvitation?) {
        invitation?.let {
            setStatus(it)
            show()
        }
    }

    private fun fetchInvitations(meetingId: Long) {
        api.getMeetingInvitations(meetingId).enqueue(object : Callback<List<MeetingInvitation>> {
            override fun onResponse(call: Call<List<MeetingInvitation>>, response: Response<List<MeetingInvitation>>) {
                // A response with no body (for example an error status) changes nothing and saves
                // nothing.
                val invitations = response.body() ?: return
                model.saveInvitations(invitations)
                invitations.forEach { setStatus(it) }
                show()
            }

            override fun onFailure(call: Call<List<MeetingInvitation>>, t: Throwable) {
                // The stored statuses stay shown.
            }
        })
    }

    private fun setStatus(invitation: MeetingInvitation) {
        invitation.userId?.let { statuses[it] = status(invitation.status) }
    }

    private fun show() {
        // Example: owner 1, guests 2, 3 and 4, userLimit 3: rows owner, 2 and 3, count 4. The
        // owner always reads OWNER_STATUS; guests without an invitation read PENDING_STATUS.
        val people = listOfNotNull(owner) + users
        adapter.setGuests(people.take(userLimit)) { id ->
            if (id == owner?.id) MeetingStatusImageView.MeetingStatus.OWNER_STATUS
            else statuses[id] ?: MeetingStatusImageView.MeetingStatus.PENDING_STATUS
        }
        onGuestCount(people.size)
    }

    private fun status(status: String?) = when (status) {
        MeetingInvitation.ACCEPTED -> MeetingStatusImageView.MeetingStatus.ACCEPTED_STATUS
        MeetingInvitation.REJECTED -> MeetingStatusImageView.MeetingStatus.REJECTED_STATUS
        else -> MeetingStatusImageView.MeetingStatus.PENDING_STATUS
    }
}

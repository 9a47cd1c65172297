/*
 * A guest row that adds invitation status on top of what the AttendeeItemView base shows for a
 * user. On each bind it asks a GuestStatusContract for the user's status, shows that status as an
 * icon and as an owner badge, and opens the user's public profile on tap. The nested ViewHolder
 * inflates the row and hands the contract to the view, so the contract is set before setItem can
 * read it.
 */
package com.sydato.android.app.activity.guide.details

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sydato.android.R
import com.sydato.attendees.AttendeeItemView
import com.sydato.attendees.ViewHolderUser
import com.sydato.attendees.publicprofile.PublicProfileLauncher
import com.sydato.models.User
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(AttendeeItemView::class)
class DetailsGuestItemView(
    context: Context,
    attributeSet: AttributeSet?
) : Hilt_DetailsGuestItemView(context, attributeSet) {

    @Inject lateinit var publicProfileLauncher: PublicProfileLauncher
    /**
     * Set only by ViewHolder's init; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contract: GuestStatusContract

    class ViewHolder(
        context: Context,
        viewGroup: ViewGroup,
        contract: GuestStatusContract
    ) : ViewHolderUser(LayoutInflater.from(context).inflate(R.layout.view_details_guest_item, viewGroup, false)) {
        init {
            (itemView as? DetailsGuestItemView)?.contract = contract
        }
    }

    interface GuestStatusContract {
        fun getInvitationStatus(guestId: Int): MeetingStatusImageView.MeetingStatus
    }

    private fun setOwnerBadge(status: MeetingStatusImageView.MeetingStatus) {
        // Only OWNER_STATUS shows the badge; every other status hides it, so a reused row does not
        // keep a badge from the user it showed before.
        if (status == MeetingStatusImageView.MeetingStatus.OWNER_STATUS) {
            findViewById<FrameLayout>(R.id.ownerBadge).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.ownerBadge).visibility = View.GONE
        }
    }


    override fun setItem(user: User?) {
        super.setItem(user)

        // For a null user only the base binding runs, so status icon, badge and click listener
        // keep their previous state.
        user?.let {
            val invitationState = contract.getInvitationStatus(it.id)

            findViewById<MeetingStatusImageView>(R.id.meetingStatusImageView).setState(invitationState)
            setOwnerBadge(invitationState)
            setOnClickListener { publicProfileLauncher.start(context, user) }
        }
    }
}

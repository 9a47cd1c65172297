/*
 * Binds a list of users to guest rows; each row asks the adapter, through GuestStatusContract, for
 * its status, which comes from the lookup given to setGuests.
 */
package com.sydato.android.app.activity.guide.details

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sydato.models.User

/** Rows of a meeting's guests, each with the status of the guest's invitation. */
class DetailsGuestAdapter(private val context: Context) :
    RecyclerView.Adapter<DetailsGuestItemView.ViewHolder>(), DetailsGuestItemView.GuestStatusContract {

    private var guests: List<User> = emptyList()
    /**
     * Until setGuests is called, every guest reads as pending.
     */
    private var status: (Int) -> MeetingStatusImageView.MeetingStatus = { MeetingStatusImageView.MeetingStatus.PENDING_STATUS }

    @SuppressLint("NotifyDataSetChanged")
    fun setGuests(guests: List<User>, status: (Int) -> MeetingStatusImageView.MeetingStatus) {
        this.guests = guests
        this.status = status
        // The list and the lookup change together, so every row is redrawn rather than diffed.
        notifyDataSetChanged()
    }

    override fun getInvitationStatus(guestId: Int): MeetingStatusImageView.MeetingStatus = status(guestId)

    override fun getItemCount(): Int = guests.size

    /**
     * Each holder gets this adapter as its status source.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DetailsGuestItemView.ViewHolder(context, parent, this)

    override fun onBindViewHolder(holder: DetailsGuestItemView.ViewHolder, position: Int) {
        (holder.itemView as DetailsGuestItemView).setItem(guests[position])
    }
}

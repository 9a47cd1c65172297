/*
 * Lists every guest of an ad hoc schedule item. onCreate wires the recycler view, then loads the
 * item, its owner, its invitations and the cached users for the presenter. Fetched invitations
 * come back through saveInvitations.
 */
package com.sydato.android.app.activity.guide.details

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.sydato.android.R
import com.sydato.android.schedule.MeetingInvitationApi
import com.sydato.android.schedule.adhoc.util.MeetingInvitationUtil
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.android.schedule.util.ScheduleUtilKotlin
import com.sydato.persistence.MeetingInvitation
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView

/** All of a meeting's guests, with the status of each one's invitation. */
class AllGuestView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), AbstractDetailsGuestPresenter.Model {

    private val adapter = DetailsGuestAdapter(context)
    /**
     * Declared after adapter so it receives an initialized one; an unlimited userLimit shows
     * everyone, so the guest count needs no handling.
     */
    private val presenter = object : AbstractDetailsGuestPresenter(adapter, RetrofitProvider.newBuilderApi(MeetingInvitationApi::class.java), this, Int.MAX_VALUE) {
        override fun onGuestCount(count: Int) {
        }
    }

    fun onCreate(scheduleItemId: Long?, guide: Guide) {
        // Looks up a child view, so this must run after the layout holding the recycler view is
        // inflated.
        val recyclerView = findViewById<GuidebookRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // No item id, or no stored item for it, leaves the list empty and fetches nothing.
        val item = scheduleItemId?.let { ScheduleUtilKotlin.getAdHocScheduleItem(context, guide.guideId.toLong(), it) } ?: return
        presenter.init(
            item.meetingId, ScheduleUtilKotlin.getAdHocScheduleItemOwner(context, item),
            ScheduleUtil.getAllRelevantInvitations(context, item), ScheduleUtil.getUsersFromCache(context, item.guestList, guide.productIdentifier)
        )
    }

    override fun saveInvitations(invitations: List<MeetingInvitation>) {
        MeetingInvitationUtil.saveMeetingInvitationsAndClear(context, invitations)
    }
}

/*
 * A section of an ad hoc session's details screen that lists the session's guests with their
 * invitation status. When inflated it takes the schedule item from the hosting context, gathers
 * invitations, the owner and cached users, and hands them to a DetailsGuestPresenter that fills
 * the adapter. The presenter calls back through the Model and View interfaces to save invitations
 * and to show or hide the view-all link. While attached, the view listens on the default EventBus
 * for MyScheduleUpdateEvent and passes the current user's invitation to the presenter.
 */
package com.sydato.android.app.activity.guide.details

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.session.AdHocSessionDetailsContext
import com.sydato.android.app.activity.guide.details.session.MyScheduleUpdateEvent
import com.sydato.android.schedule.MeetingInvitationApi
import com.sydato.android.schedule.adhoc.util.MeetingInvitationUtil
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.android.schedule.util.ScheduleUtilKotlin
import com.sydato.persistence.AdHocScheduleItem
import com.sydato.persistence.MeetingInvitation
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DetailsGuestView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), AbstractDetailsGuestPresenter.Model, DetailsGuestPresenter.View {

    private val adapter: DetailsGuestAdapter = DetailsGuestAdapter(context)
    private val api = RetrofitProvider.newBuilderApi(MeetingInvitationApi::class.java)
    /**
     * Null when the view is not hosted in an AdHocSessionDetailsContext; onFinishInflate then
     * hides the whole section.
     */
    private val detailsContext = context as? AdHocSessionDetailsContext
    private val userLimit: Int = 3
    /**
     * Properties initialise in declaration order, so adapter and api must stay above this line or
     * the presenter would receive null. This view is passed twice, once as the Model and once as
     * the View.
     */
    private val presenter = DetailsGuestPresenter(adapter, api, this, userLimit, this)

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        (findViewById<GuidebookRecyclerView>(R.id.recyclerView)).adapter = adapter
        (findViewById<GuidebookRecyclerView>(R.id.recyclerView)).layoutManager = layoutManager
    }

    override fun hideViewAllGuests() {
        findViewById<LinearLayout>(R.id.viewAllGuestsContainer).visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration follows attach and detach, so events arrive only while the view is in a
        // window and the bus drops this subscriber on detach.
        EventBus.getDefault().register(this)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)

    }

    /**
     * Delivered on the main thread, so the presenter can update the adapter and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MyScheduleUpdateEvent) {
        val adHocScheduleItem = detailsContext?.scheduleItem

        // With no schedule item the event is ignored.
        adHocScheduleItem?.let {
        val myInvitation = ScheduleUtilKotlin.getMyRelevantMeetingInvitation(context, it)
            presenter.updateInvitation(myInvitation)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val adHocScheduleItem: AdHocScheduleItem? = detailsContext?.scheduleItem
        val allInvitationList = ScheduleUtil.getAllRelevantInvitations(context, adHocScheduleItem)

        val guests = adHocScheduleItem?.guestList

        // The section is hidden when there is no host context, no schedule item, or neither
        // invitations nor guests. For example, an item with an empty guest list and no invitations
        // shows nothing, and the recycler view is never set up.
        if(detailsContext == null || adHocScheduleItem == null || (allInvitationList.isNullOrEmpty() && guests.isNullOrEmpty())) {
            visibility = View.GONE

        } else {
            initRecyclerView()
            val adHocOwner = ScheduleUtilKotlin.getAdHocScheduleItemOwner(context, adHocScheduleItem)
            // Guest entries are turned into users from the local cache for this guide's product
            // identifier.
            val usersFromCache = ScheduleUtil.getUsersFromCache(context, guests, detailsContext.guide.productIdentifier)

            findViewById<TextView>(R.id.viewAllGuests).setOnClickListener {
                // detailsContext is smart-cast to non-null by the check above and also serves as
                // the Context that starts the activity.
                ViewAllGuestActivity.startActivity(detailsContext, detailsContext.guide.id.toLong(), adHocScheduleItem.id)
            }

            presenter.init(adHocScheduleItem.meetingId, adHocOwner, allInvitationList, usersFromCache)
        }
    }

    override fun saveInvitations(invitations: List<MeetingInvitation>) {
        // Called by the presenter to store invitations through MeetingInvitationUtil.
        MeetingInvitationUtil.saveMeetingInvitationsAndClear(context, invitations)
    }

    override fun showViewAllGuests() {
        findViewById<LinearLayout>(R.id.viewAllGuestsContainer).visibility = View.VISIBLE
    }
}

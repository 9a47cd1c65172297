/*
 * Shows the guests of an ad hoc event inside the create screen and opens guest selection when
 * tapped. initiate stores the guide id and loads guests from the item. The tap handler sends
 * signed-out users through sign-up first, then to the selection activity. Activity results, saved
 * state and the initial guest come through an activity observer registered on inflation. All of
 * them update the presenter, which calls setHasGuests to switch the list and its label.
 */
package com.sydato.android.schedule.adhoc.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.sydato.android.R
import com.sydato.android.registration.SignUpForkActivity
import com.sydato.android.schedule.adhoc.activity.AdHocGuestSelectActivity
import com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity
import com.sydato.android.schedule.adhoc.adapter.AdHocGuestAdapter
import com.sydato.android.schedule.adhoc.presenter.AdHocGuestPresenter
import com.sydato.attendees.AsyncTaskNetworkingDataFetch
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.AdHocScheduleItem
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView

class AdHocGuestView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet), AdHocGuestPresenter.View {

    /**
     * Stays -1 until initiate is called, and that value is what the selection intent would carry
     * before then.
     */
    private var guideId: Long = -1

    private val adapter: AdHocGuestAdapter = AdHocGuestAdapter(context)
    private val presenter: AdHocGuestPresenter = AdHocGuestPresenter(adapter, this)

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).setLayoutManager(layoutManager)
        // Nested scrolling is turned off so the list moves with its scrolling parent instead of
        // scrolling on its own.
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
    }

    private fun startAttendeeDataRequest() {
        AsyncTaskNetworkingDataFetch(context, false, GlobalsUtil.GUIDE, presenter).execute()
    }

    private fun startGuestSelectForResult() {
        val activity = context as? Activity
        // Passes the current guest ids so the selection screen opens with them already chosen.
        activity?.startActivityForResult(AdHocGuestSelectActivity.makeIntent(context, guideId, presenter.getGuests()), REQUEST_CODE_GUESTS)
    }

    private fun startUserAuthForResult() {
        val activity = context as? Activity
        activity?.startActivityForResult(SignUpForkActivity.getIntent(context), REQUEST_CODE_AUTH_USER)
    }

    fun getGuests(): LongArray {
        return presenter.getGuests()
    }


    /**
     * Must be called after inflation, since it looks up the selectGuests row by id. It also
     * replaces any click listener set earlier.
     */
    fun initiate(guideId: Long, item: AdHocScheduleItem) {
        this.guideId = guideId
        presenter.setGuests(item)

        findViewById<RelativeLayout>(R.id.selectGuests).setOnClickListener {
            // A null current user leads to sign-up first. A successful sign-up result then opens
            // guest selection.
            if (GlobalsUtil.CURRENT_USER != null) {
                startGuestSelectForResult()
            } else {
                startUserAuthForResult()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val activity = context as? ObservableActivity
        activity?.activityObservable?.register(object : ActivityDelegate.Observer() {

            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                super.onActivityResult(requestCode, resultCode, data)
                // Cancelled or failed results fall through to false and change nothing.
                if (resultCode == Activity.RESULT_OK) {
                    when (requestCode) {
                        REQUEST_CODE_GUESTS -> {
                            // The guest array from the selection screen is applied 200 ms later on
                            // this view's message queue, while true is returned at once.
                            postDelayed({
                                presenter.setGuests(data?.getLongArrayExtra(AdHocGuestSelectActivity.GUESTS))
                            }, 200)
                            return true
                        }
                        // After a successful sign-up this goes straight to guest selection, then
                        // falls through to return false.
                        REQUEST_CODE_AUTH_USER -> {
                            startGuestSelectForResult()
                        }
                    }
                }
                return false
            }

            override fun onPostCreate(savedInstanceState: Bundle?) {
                super.onPostCreate(savedInstanceState)
                // A restored bundle wins. Otherwise a CreateAdHocEventActivity host supplies the
                // starting guest.
                if (savedInstanceState != null) {
                    presenter.setGuests(
                            savedInstanceState?.getLongArray("GUESTS"))
                } else {
                    val c = context
                    if (c is CreateAdHocEventActivity) {
                        presenter.setGuests(c.getInitialGuest())
                    }
                }
            }

            override fun onSaveInstanceState(outState: Bundle) {
                super.onSaveInstanceState(outState)
                outState.putLongArray("GUESTS", presenter.getGuests())
            }
        })
        // Started after the observer is registered and before the recycler view is given the
        // adapter.
        startAttendeeDataRequest()
        initRecyclerView()
    }

    override fun setHasGuests(hasGuests: Boolean) {
        // The nullable lookup tolerates a missing recyclerView, while the addGuestsText lookup
        // below does not.
        findViewById<GuidebookRecyclerView?>(R.id.recyclerView)?.visibility = if (hasGuests) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.addGuestsText).text = when (hasGuests) {
            true -> resources.getString(R.string.ADD_ADDITIONAL_GUESTS)
            false -> resources.getString(R.string.ADD_GUESTS)
        }
    }

    companion object {
        /**
         * Two distinct request codes let onActivityResult tell the sign-up result from the guest
         * selection result.
         */
        const val REQUEST_CODE_AUTH_USER = 432
        const val REQUEST_CODE_GUESTS = 234
    }

}

/*
 * Adds to the shared guest logic a view-all toggle decided by the full guest count.
 */
package com.sydato.android.app.activity.guide.details

import com.sydato.android.schedule.MeetingInvitationApi

/** The guests preview: up to userLimit people, with "view all" when the meeting has more. */
class DetailsGuestPresenter(
    adapter: DetailsGuestAdapter,
    api: MeetingInvitationApi,
    model: Model,
    private val userLimit: Int,
    private val view: View
) : AbstractDetailsGuestPresenter(adapter, api, model, userLimit) {

    interface View {
        fun showViewAllGuests()
        fun hideViewAllGuests()
    }

    override fun onGuestCount(count: Int) {
        // Example: userLimit 3 with 4 people shows view-all; with 3 people it hides.
        if (count > userLimit) view.showViewAllGuests() else view.hideViewAllGuests()
    }
}

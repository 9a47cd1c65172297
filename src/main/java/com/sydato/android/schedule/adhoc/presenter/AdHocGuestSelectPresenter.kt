/*
 * Lets the user pick guests from the fetched attendees, without the current user, and keeps their
 * ids in a mutable set capped at guestLimit. The item views read and change that set through the
 * contract registered in init. A second set holds the ids the screen opened with, and
 * hasUnsavedChanges compares the two. The attendee callback fills the adapter, runs an empty
 * search and then hides the loading overlay.
 */
package com.sydato.android.schedule.adhoc.presenter

import com.sydato.android.schedule.adhoc.adapter.AdHocGuestSelectAdapter
import com.sydato.android.schedule.adhoc.view.AdHocGuestSelectItemView
import com.sydato.attendees.AsyncTaskNetworkingDataFetch
import com.sydato.models.Attendee
import com.sydato.models.User
import com.sydato.persistence.util.GlobalsUtil

class AdHocGuestSelectPresenter(private val view: View, private val adapter: AdHocGuestSelectAdapter) : AsyncTaskNetworkingDataFetch.Listener, AdHocGuestSelectItemView.GuestSelectContract {

    private var attendees: List<Attendee>? = null

    private var initialGuests: Set<Long> = emptySet()
    private var guests = mutableSetOf<Long>()

    /**
     * setUserAsGuest refuses a new guest once this many are held, so at most 15 can be added
     * through it.
     */
    private val guestLimit = 15

    interface View {
        fun hideLoadingOverlay()
        fun shouldShowNoAttendeesEmptyState(shouldShow: Boolean)
        fun shouldShowSearchResultsEmptyState(shouldShow: Boolean, query: String)
        fun showGuestLimitError()
    }

    init {
        adapter.setContract(this)
        // Starts the adapter with no items until the attendee fetch returns.
        adapter.setAllItems(null)
    }

    /**
     * Removes current user from list so they can't be added as a guest of their own item.
     */
    private fun removeCurrentUser(attendees: List<Attendee>?): List<Attendee>? {
        val currentUser = GlobalsUtil.CURRENT_USER

        if (attendees == null || currentUser == null) {
            return attendees
        }

        val updatedAttendees = attendees.toMutableList()
        val attendeeIterator = updatedAttendees.iterator()

        while (attendeeIterator.hasNext()) {
            val guest = attendeeIterator.next()
            if (guest == currentUser) {
                attendeeIterator.remove()
            }
        }

        return updatedAttendees
    }

    /**
     * An empty query shows the no-attendees state if there are none; otherwise it hands the
     * adapter an empty query.
     */
    private fun reset() {
        search("")
    }

    fun setGuests(guestIds: LongArray?) {
        if (guestIds != null) {
            this.guests = guestIds.toMutableSet()
        }
    }

    /**
     * The adapter gets the new list before reset, so the empty search runs on the fresh data.
     */
    override fun onAllNetworkingDataFetched(result: AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult?) {
        val attendeesWithoutMe = removeCurrentUser(result?.attendees)
        attendees = attendeesWithoutMe

        adapter.setAllItems(attendeesWithoutMe)
        reset()

        view.hideLoadingOverlay()
    }

    override fun setUserAsGuest(user: User?) {
        // The limit is checked before the null test, so a null user still gets the error once 15
        // guests are held.
        if (guests.size >= guestLimit) {
            view.showGuestLimitError()
        } else if (user != null) {
            guests.add(user.id.toLong())
        }
    }

    override fun removeUserAsGuest(user: User?) {
        if (user != null && guests.contains(user.id.toLong())) {
            guests.remove(user.id.toLong())
        }
    }

    override fun userIsGuest(user: User?): Boolean {
        return user != null && guests.contains(user.id.toLong())
    }

    fun search(query: String) {
        // Null and empty lists both count as having no attendees; otherwise the filtering is left
        // to the adapter.
        if (attendees.isNullOrEmpty()) {
            view.shouldShowNoAttendeesEmptyState(true)
        } else {
            adapter.search(query)
        }
    }

    fun getGuests(): LongArray {
        return guests.toLongArray()
    }

    fun getInitialGuests(): LongArray {
        return initialGuests.toLongArray()
    }

    /**
     * This is kept apart from the set given to setGuests, so later adds and removes leave it
     * unchanged.
     */
    fun setInitialGuests(guestIds: LongArray?) {
        if (guestIds != null) {
            initialGuests = guestIds.toMutableSet()
        }
    }

    /**
     * Compares the current guest ids with those given to setInitialGuests, as sets, so their order
     * does not count.
     */
    fun hasUnsavedChanges() = guests != initialGuests
}

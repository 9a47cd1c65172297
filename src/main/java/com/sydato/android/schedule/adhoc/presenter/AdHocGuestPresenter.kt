/*
 * Shows the guests of an ad hoc schedule item by keeping a set of guest ids and the fetched
 * attendee list, and giving the adapter only the attendees whose ids are in the set. Ids come in
 * through the setGuests overloads and attendees through the network callback. Each path ends in
 * updateAdapter, so the list matches whichever data arrived last. The adapter's item views call
 * removeUserAsGuest through the contract registered in init.
 */
package com.sydato.android.schedule.adhoc.presenter

import com.sydato.android.schedule.adhoc.adapter.AdHocGuestAdapter
import com.sydato.android.schedule.adhoc.view.AdHocGuestItemView
import com.sydato.attendees.AsyncTaskNetworkingDataFetch
import com.sydato.models.Attendee
import com.sydato.models.User
import com.sydato.persistence.AdHocScheduleItem
import org.greenrobot.greendao.DaoException

class AdHocGuestPresenter(private val adapter: AdHocGuestAdapter, private val view: View) : AsyncTaskNetworkingDataFetch.Listener, AdHocGuestItemView.GuestContract {

    private var attendees: List<Attendee>? = null

    private var guests: MutableSet<Long> = mutableSetOf()

    interface View {
        fun setHasGuests(hasGuests: Boolean)
    }

    init {
        adapter.setContract(this)
    }

    private fun updateAdapter() {
        // A null attendee list gives a null item list, so the adapter gets null and the view hears
        // there are no guests.
        val allGuests = attendees?.filter{guests.contains(it.id.toLong())}
        adapter.setAllItems(allGuests)

        view.setHasGuests(allGuests != null && allGuests.isNotEmpty())
    }

    override fun onAllNetworkingDataFetched(result: AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult?) {
        attendees = result?.attendees
        updateAdapter()
    }

    override fun removeUserAsGuest(user: User?) {
        user?.id?.toLong()?.let { guests.remove(it) }
        updateAdapter()
    }

    fun getGuests(): LongArray {
        return guests.toLongArray()
    }

    /**
     * A null array keeps the current id set, but the adapter is still refreshed.
     */
    fun setGuests(guestIds: LongArray?) {
        if (guestIds != null) {
            this.guests = guestIds.toMutableSet()
        }

        updateAdapter()
    }

    fun setGuests(guestId: Long) {
        // -1 means no guest: nothing changes and no refresh happens.
        if (guestId != -1L) {
            setGuests(longArrayOf(guestId))
        }
    }

    fun setGuests(item: AdHocScheduleItem?) {
        // Reading guestList can throw DaoException, which is caught below.
        try {
            val guests = item?.guestList

            var guestIds: LongArray? = null

            if (item != null && guests != null) {
                guestIds = guests.map { it.guestId }.toLongArray()
            }

            // A null item or guest list passes null, so the current ids are kept.
            setGuests(guestIds)
        } catch (e: DaoException) {
            // Guest list could not be loaded; the current guests stay as they are
        }
    }
}

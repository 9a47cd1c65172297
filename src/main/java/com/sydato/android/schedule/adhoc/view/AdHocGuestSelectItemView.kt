/*
 * Shows one attendee in the guest picker with an add button and an added button, only one of them
 * visible at a time. A tap disables the button, changes the guest set through the contract, and
 * 200 ms later asks the contract again to pick which button to show. Because the shown state is
 * read back and not assumed, a refused add leaves the add button showing.
 */
package com.sydato.android.schedule.adhoc.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.sydato.android.R
import com.sydato.attendees.AttendeeItemView
import com.sydato.attendees.ViewHolderUser
import com.sydato.models.User
import com.sydato.ui.component.ComponentButton

class AdHocGuestSelectItemView(context: Context, attributeSet: AttributeSet? = null) : AttendeeItemView(context, attributeSet) {

    var contract: GuestSelectContract? = null

    private fun setButtonState(item: User?) {
        // A null contract counts as not a guest, so the add button shows.
        val userIsGuest = contract?.userIsGuest(item) ?: false
        if (userIsGuest) {
            findViewById<ComponentButton>(R.id.add).visibility = GONE
            findViewById<ComponentButton>(R.id.added).visibility = VISIBLE
            findViewById<ComponentButton>(R.id.added).isEnabled = true
        } else {
            findViewById<ComponentButton>(R.id.added).visibility = GONE
            findViewById<ComponentButton>(R.id.add).visibility = VISIBLE
            findViewById<ComponentButton>(R.id.add).isEnabled = true
        }
    }

    /**
     * Each bind sets the state and new click listeners, so a reused view shows the current item.
     */
    override fun setItem(item: User?) {
        super.setItem(item)
        setButtonState(item)

        findViewById<ComponentButton>(R.id.add).setOnClickListener {
            findViewById<ComponentButton>(R.id.add).isEnabled = false
            // At the guest limit the presenter does not add the user, so the delayed re-check
            // shows the add button again.
            contract?.setUserAsGuest(item)
            findViewById<ComponentButton>(R.id.add).postDelayed({
                setButtonState(item)
            }, 200)
        }

        findViewById<ComponentButton>(R.id.added).setOnClickListener {
            findViewById<ComponentButton>(R.id.added).isEnabled = false
            // Afterwards the state is read back from the contract, as it is after an add.
            contract?.removeUserAsGuest(item)
            findViewById<ComponentButton>(R.id.added).postDelayed({
                setButtonState(item)
            }, 200)
        }
    }

    class ViewHolder(context: Context, parent: ViewGroup, contract: AdHocGuestSelectItemView.GuestSelectContract?) :
            ViewHolderUser(
                LayoutInflater.from(context).inflate(R.layout.view_adhoc_guest_select_item, parent, false)) {
        /**
         * Gives the contract only when the inflated root is this type; otherwise it stays null.
         */
        init {
            (itemView as? AdHocGuestSelectItemView)?.contract = contract
        }
    }

    /**
     * Implemented by the presenter, which keeps the guest set; the view only asks and requests
     * changes.
     */
    interface GuestSelectContract {
        fun setUserAsGuest(user: User?)
        fun removeUserAsGuest(user: User?)
        fun userIsGuest(user: User?): Boolean
    }

}

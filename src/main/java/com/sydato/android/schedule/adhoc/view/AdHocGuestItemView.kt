/*
 * Shows one attendee in the guest list with a remove button. The button is disabled on tap, and
 * 200 ms later it calls the contract, which the ViewHolder takes from the presenter.
 */
package com.sydato.android.schedule.adhoc.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.sydato.android.R
import com.sydato.attendees.AttendeeItemView
import com.sydato.attendees.ViewHolderUser
import com.sydato.models.User

class AdHocGuestItemView(context: Context, attributeSet: AttributeSet? = null) : AttendeeItemView(context, attributeSet) {

    interface GuestContract {
        fun removeUserAsGuest(user: User?)
    }

    var contract: GuestContract? = null

    override fun setItem(item: User?) {
        super.setItem(item)
        
        // Views are reused, so the button is enabled again each time a new item is bound.
        findViewById<ImageView>(R.id.remove).isEnabled = true
        findViewById<ImageView>(R.id.remove).setOnClickListener {
            // Disabling the button stops repeated taps from calling the contract again during the
            // delay.
            findViewById<ImageView>(R.id.remove).isEnabled = false
            postDelayed({
                contract?.removeUserAsGuest(item)
            }, 200)
        }
    }

    class ViewHolder(context: Context, parent: ViewGroup, contract: GuestContract?) :
            ViewHolderUser(LayoutInflater.from(context).inflate(R.layout.view_adhoc_guest_item, parent, false)) {

        /**
         * If the inflated root is not this view type, the contract stays null and taps do nothing.
         */
        init {
            (itemView as? AdHocGuestItemView)?.contract = contract
        }
    }
}

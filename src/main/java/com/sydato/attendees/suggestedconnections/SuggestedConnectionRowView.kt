/*
 * Shows one suggested attendee inside a card, with the first shared interest and the outbound
 * connection action. setItem stores the user id and binds everything. While attached, the row
 * listens for ConnectionChangedEvent and rebinds when the event's user has that id, so the action
 * reflects connection changes made elsewhere. A long press asks whether to hide the suggestion
 * and, if confirmed, posts RemoveSuggestedConnectionEvent, which SuggestedConnectionView handles.
 */
package com.sydato.attendees.suggestedconnections

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sydato.attendees.AttendeeItemOutboundActionView
import com.sydato.attendees.AttendeeItemView
import com.sydato.attendees.ConnectionChangedEvent
import com.sydato.attendees.R
import com.sydato.attendees.publicprofile.PublicProfileLauncher
import com.sydato.models.Attendee
import com.sydato.models.User
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint(AttendeeItemView::class)
class SuggestedConnectionRowView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : Hilt_SuggestedConnectionRowView(context, attrs) {

    @Inject
    lateinit var publicProfileLauncher: PublicProfileLauncher

    private var userId: Int = 0

    /**
     * Here setItem(user) is the User overload from the base item view. The outbound action is
     * refreshed and tagged with the carousel as its connection method on every bind, including
     * rebinds triggered by events.
     */
    private fun setUser(user: User) {
        setItem(user)
        findViewById<AttendeeItemOutboundActionView>(R.id.attendeeItemOutboundActionView).refresh(user)
        findViewById<AttendeeItemOutboundActionView>(R.id.attendeeItemOutboundActionView).setConnectionMethod("suggestions_carousel")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to attachment, so detached or recycled rows stop receiving events.
        // onEvent must stay public for EventBus to call it.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConnectionChangedEvent) {
        event.user?.let { user ->
            if (user.id == userId) {
                setUser(user)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Assumes the layout gives this view a LayoutTransition. CHANGING animates the size change
        // when the shared-interest line is shown or hidden.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    fun setItem(suggestedConnection: SuggestedConnection) {
        val user = suggestedConnection.user
        // Only the first matching interest is shown. When there are none, the line is hidden.
        val sharedInterest = suggestedConnection.matchingInterests.takeIf {
            it.isNotEmpty()
        }?.first() ?: ""
        userId = user.id

        setUser(user)

        if (!sharedInterest.isEmpty()) {
            findViewById<TextView>(R.id.sharedInterest).text = sharedInterest
            findViewById<TextView>(R.id.sharedInterest).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.sharedInterest).visibility = View.GONE
        }

        // The listeners are replaced on each bind, so they always capture the row's current user.
        // Returning true consumes the long press, so the click listener does not also fire.
        setOnLongClickListener { v: View? ->
            AlertDialog.Builder(context)
                    .setMessage(context.resources.getString(R.string.SUGGESTED_CONNECTION_ARE_YOU_SURE))
                    .setPositiveButton(context.resources.getString(R.string.SUGGESTED_CONNECTION_HIDE_SUGGESTION)) { _, _ -> RemoveSuggestedConnectionEvent(user).post() }
                    .setNegativeButton(context.resources.getString(R.string.CANCEL)) { dialog, _ -> dialog.cancel() }
                    .create()
                    .show()
            true
        }

        setOnClickListener {
            // A profile opens only for users with a known legacy id; taps on other rows do
            // nothing.
            if (!user.legacyUserId.isNullOrEmpty() && user.legacyUserId != Attendee.LEGACY_USER_ID_UNKNOWN) {
                publicProfileLauncher.start(context, user)
            }
        }
    }
}

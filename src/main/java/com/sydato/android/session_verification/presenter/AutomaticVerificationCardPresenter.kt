/*
 * Fills the result card's view from a scan response and runs the card's auto-hide timer. show
 * cancels any pending timer, sets the avatar, name, status text and icon, turns gestures on and
 * shows the card. The view then calls onEnterComplete, which posts autoHide three seconds later.
 * Hiding, a fling or the card being hidden all cancel the timer. Visibility changes and hiding are
 * passed on to cardVisibilityListener. setView must be called before show or hide.
 */
package com.sydato.android.session_verification.presenter

import com.sydato.android.R
import com.sydato.android.session_verification.view.ScanCardVisibilityListener
import com.sydato.common.presenter_utils.AndroidHandler
import com.sydato.common.presenter_utils.ResourceStrings
import com.sydato.models.scanning.ScanAttendeeResponse
import com.sydato.models.scanning.ScanAttendeeUser
import com.sydato.models.util.UserUtil

/**
 * Decides what a check-in's result card shows: the attendee, and whether they are now checked in,
 * were already, or can't be. The card hides itself a while after it has come in, or when flung
 * away.
 */
class AutomaticVerificationCardPresenter(
    private val strings: ResourceStrings,
    private val handler: AndroidHandler
) : AutomaticVerificationCardPresenterContract {

    interface View {
        fun show()
        fun hide(animated: Boolean, onComplete: () -> Unit)
        fun setAttendanceIcon(attended: Boolean)
        fun setAvatar(user: ScanAttendeeUser)
        fun setGesturesEnabled(enable: Boolean)
        fun setName(title: CharSequence)
        fun setSubtitle(subtitle: CharSequence)
    }

    private lateinit var view: View

    var cardVisibilityListener: ScanCardVisibilityListener? = null

    /**
     * Hides the card with an empty completion. Only onEnterComplete posts it, and every other path
     * removes it.
     */
    private val autoHide = Runnable { hide {} }

    fun setView(view: View) {
        this.view = view
    }

    override fun show(response: ScanAttendeeResponse) {
        // A new result cancels the previous card's pending hide, so it gets its own full delay
        // once it has entered.
        handler.removeCallbacks(autoHide)
        val attendee = response.attendee
        view.setAvatar(attendee)
        view.setName(UserUtil.getName(attendee.firstName, attendee.lastName))
        // Any status not listed falls to the not-checked-in text. The session-full status is
        // matched against a constant kept here.
        view.setSubtitle(strings.getString(when (response.status) {
            ScanAttendeeResponse.STATUS_VERIFIED -> R.string.ATTENDEE_CHECKED_IN
            ScanAttendeeResponse.STATUS_ALREADY_VERIFIED -> R.string.ATTENDEE_ALREADY_CHECKED_IN
            STATUS_SESSION_FULL -> R.string.SESSION_FULL
            else -> R.string.ATTENDEE_NOT_CHECKED_IN
        }))
        // The icon follows isAttending, not the status text.
        view.setAttendanceIcon(response.isAttending)
        view.setGesturesEnabled(true)
        view.show()
    }

    override fun hide(onComplete: () -> Unit) {
        handler.removeCallbacks(autoHide)
        // Gestures are turned off first so that a fling cannot start on a card that is already
        // animating out.
        view.setGesturesEnabled(false)
        view.hide(true, onComplete)
    }

    override fun onEnterComplete() {
        // The three seconds count from the end of the enter animation, not from show.
        handler.postDelayed(autoHide, AUTO_HIDE_MILLIS)
    }

    override fun onHidden(isUserInputActive: Boolean) {
        handler.removeCallbacks(autoHide)
        cardVisibilityListener?.onCardHidden(isUserInputActive)
    }

    override fun onUserFling() {
        // This cancels only the timer and the gestures. The view moves the card itself.
        handler.removeCallbacks(autoHide)
        view.setGesturesEnabled(false)
    }

    override fun onVisibilityChanged(fraction: Float) {
        cardVisibilityListener?.onCardVisibilityChanged(fraction)
    }

    companion object {
        private const val AUTO_HIDE_MILLIS = 3000L
        private const val STATUS_SESSION_FULL = "session_full"
    }
}

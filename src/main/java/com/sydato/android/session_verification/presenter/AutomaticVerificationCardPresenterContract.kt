/*
 * Lists what the result card's view calls on its presenter: showing a result, hiding, the end of
 * the enter animation, being hidden, a fling and the card's visible fraction.
 */
package com.sydato.android.session_verification.presenter

import com.sydato.models.scanning.ScanAttendeeResponse

/** What a result card asks of its presenter. */
interface AutomaticVerificationCardPresenterContract {
    fun show(response: ScanAttendeeResponse)
    fun hide(onComplete: () -> Unit)
    fun onEnterComplete()
    fun onHidden(isUserInputActive: Boolean)
    fun onUserFling()
    fun onVisibilityChanged(fraction: Float)
}

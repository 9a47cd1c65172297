/*
 * Runs the email form through a check-in. It shows loading and blocks input while the request
 * runs, and clears the field after a successful result. New requests are allowed again once an
 * error is shown or the result card has hidden. The scrim darkens with the card's visible
 * fraction.
 */
package com.sydato.android.session_verification.presenter

/** The email form's part of a check-in: it takes no new email while one is checked and its result shows. */
class EmailUseCase(private val view: View) : VerificationUseCase() {

    interface View {
        fun clearEmail()
        fun startLoading()
        fun stopLoading()
        fun blockNewRequests()
        fun allowNewRequests()
        fun onUnknownError()
        fun onUserDoesNotExist()
        fun setScrimAlpha(alpha: Float)
    }

    override fun onRequestStarted() {
        view.startLoading()
        view.blockNewRequests()
    }

    override fun onRequestFinished() {
        view.stopLoading()
    }

    /**
     * After a failed check-in the typed email stays so it can be corrected. New requests stay
     * blocked until onCardHidden.
     */
    override fun onResult(attending: Boolean) {
        if (attending) {
            view.clearEmail()
        }
    }

    override fun onUserDoesNotExist() {
        view.onUserDoesNotExist()
        view.allowNewRequests()
    }

    override fun onUnknownError() {
        view.onUnknownError()
        view.allowNewRequests()
    }

    override fun onCardVisibilityChanged(fraction: Float) {
        // For example, fraction 1 gives alpha 0.5 and fraction 0.4 gives 0.2.
        view.setScrimAlpha(fraction * SCRIM_ALPHA)
    }

    override fun onCardHidden() {
        view.setScrimAlpha(0f)
        view.allowNewRequests()
    }

    companion object {
        private const val SCRIM_ALPHA = 0.5f
    }
}

/*
 * Runs the scanner through a check-in. Scanning stops when a request starts, and restarts only
 * after an error or once the result card has hidden. A result flashes the success or the error
 * scrim.
 */
package com.sydato.android.session_verification.presenter

/** The scanner's part of a check-in: it stops scanning while a code is checked and its result shows. */
class ScanUseCase(private val view: View) : VerificationUseCase() {

    interface View {
        fun onUnknownError()
        fun onUserDoesNotExist()
        fun setErrorScrimAlpha(alpha: Float)
        fun setSuccessScrimAlpha(alpha: Float)
        fun startLoading()
        fun stopLoading()
        fun startScanning()
        fun stopScanning()
    }

    override fun onRequestStarted() {
        view.stopScanning()
        view.startLoading()
    }

    override fun onRequestFinished() {
        view.stopLoading()
    }

    override fun onResult(attending: Boolean) {
        // Scanning does not restart here; it waits for onCardHidden.
        flash(if (attending) view::setSuccessScrimAlpha else view::setErrorScrimAlpha)
    }

    override fun onUserDoesNotExist() {
        flash(view::setErrorScrimAlpha)
        view.onUserDoesNotExist()
        view.startScanning()
    }

    override fun onUnknownError() {
        view.onUnknownError()
        view.startScanning()
    }

    /**
     * The scanner has no scrim that follows the card's position.
     */
    override fun onCardVisibilityChanged(fraction: Float) {}

    override fun onCardHidden() {
        view.startScanning()
    }
}

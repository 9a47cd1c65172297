/*
 * Base class for the scanner and email screens. For a request the presenter calls
 * onRequestStarted, then onRequestFinished, then one of onResult, onUserDoesNotExist or
 * onUnknownError. A scanned link calls onUserDoesNotExist on its own. The card's listener later
 * calls onCardVisibilityChanged and onCardHidden. flash is shared by the subclasses.
 */
package com.sydato.android.session_verification.presenter

import android.animation.ValueAnimator

/** How a check-in screen (scanner or email) follows a check-in's steps. */
abstract class VerificationUseCase {

    abstract fun onRequestStarted()

    abstract fun onRequestFinished()

    /** The result card shows; [attending] tells success from failure. */
    abstract fun onResult(attending: Boolean)

    abstract fun onUserDoesNotExist()

    abstract fun onUnknownError()

    abstract fun onCardVisibilityChanged(fraction: Float)

    abstract fun onCardHidden()

    /** Shows a scrim at full strength, then fades it out. */
    protected fun flash(setAlpha: (Float) -> Unit) {
        // Each call starts its own 600 ms animator from 1 down to 0. The animator holds setAlpha,
        // and with it the view, until it ends.
        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = FLASH_MILLIS
            addUpdateListener { setAlpha(it.animatedValue as Float) }
            start()
        }
    }

    companion object {
        private const val FLASH_MILLIS = 600L
    }
}

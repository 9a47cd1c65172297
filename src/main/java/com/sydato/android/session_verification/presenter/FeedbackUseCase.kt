/*
 * The single call the presenter makes, on both its success and its error instance.
 */
package com.sydato.android.session_verification.presenter

/** What the user hears (or feels) when a check-in succeeds or fails. */
interface FeedbackUseCase {
    fun play()
}

/*
 * Implements FeedbackUseCase with a play that does nothing, so a presenter can call play without
 * checking where no sound is wanted.
 */
package com.sydato.android.session_verification

import com.sydato.android.session_verification.presenter.FeedbackUseCase

/** Feedback that makes no sound, for check-ins typed in rather than scanned. */
class SilentFeedback : FeedbackUseCase {
    override fun play() {}
}

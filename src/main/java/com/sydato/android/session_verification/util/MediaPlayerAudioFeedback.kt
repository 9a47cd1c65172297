/*
 * Wraps an optional MediaPlayer as feedback: each play rewinds and starts it, and release frees it
 * and drops the reference.
 */
package com.sydato.android.session_verification.util

import android.media.MediaPlayer
import com.sydato.android.session_verification.presenter.FeedbackUseCase

/** Plays a sound from its start. */
class MediaPlayerAudioFeedback(private var player: MediaPlayer?) : FeedbackUseCase {

    override fun play() {
        player?.run {
            // Rewinding first makes each play start the sound from the beginning, even if the last
            // one is still playing or has finished.
            seekTo(0)
            start()
        }
    }

    /** Frees the player's audio resources; a later play makes no sound. */
    fun release() {
        player?.release()
        // Setting the player to null makes later plays and a second release do nothing.
        player = null
    }
}

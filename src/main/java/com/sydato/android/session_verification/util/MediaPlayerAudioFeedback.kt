package com.sydato.android.session_verification.util

import android.media.MediaPlayer
import com.sydato.android.session_verification.presenter.FeedbackUseCase

/** Plays a sound from its start. */
class MediaPlayerAudioFeedback(private val player: MediaPlayer?) : FeedbackUseCase {

    override fun play() {
        player?.run {
            seekTo(0)
            start()
        }
    }
}

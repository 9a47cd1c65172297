/*
 * Header view for an event's video. Once initialize is called, it finds the enclosing
 * ObservableActivity and registers the player's lifecycle observer with it. It then loads the
 * link's video URL into the player, or hides itself when the link has no URL.
 */
package com.sydato.android.schedule.details.view

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.Link
import com.sydato.android.app.activity.video.VideoPlayerView
import com.sydato.module_common.activity.ObservableActivity

class EventVideoHeaderView(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {
    fun initialize(videoLink: Link) {
        // The view may sit in a context that wraps the screen (the session details context).
        var host = context
        // Stops at the first ObservableActivity, or at a context that is not a ContextWrapper. If
        // no activity is found, the as? cast yields null and registration is skipped.
        while (host !is ObservableActivity && host is ContextWrapper) {
            host = host.baseContext
        }
        (host as? ObservableActivity)?.activityObservable?.register(findViewById<VideoPlayerView>(R.id.videoView).getLifeCycleObserver())
        videoLink.videoUrl?.let {
            findViewById<VideoPlayerView>(R.id.videoView).loadUrl(it)
        } ?: run {
            visibility = View.GONE
        }
    }
}

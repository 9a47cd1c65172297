/*
 * Sets up a video header for a place's details screen. It registers the player's lifecycle
 * observer with the hosting activity's observable, and then shows the header and loads the video
 * only when the link carries a URL.
 */
package com.sydato.android.app.activity.guide.details.poi

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.Link
import com.sydato.android.app.activity.video.VideoPlayerView
import com.sydato.module_common.activity.ObservableActivity

class PoiVideoHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    fun initialize(videoLink: Link) {
        (context as? ObservableActivity)?.activityObservable?.register(findViewById<VideoPlayerView>(R.id.videoView).getLifeCycleObserver())
        // In the place's details context (PoiDetailsFragment's), the screen is the context it wraps.
        ((context as? PoiDetailsContext)?.baseContext as? ObservableActivity)?.activityObservable?.register(findViewById<VideoPlayerView>(R.id.videoView).getLifeCycleObserver())
        // With a null video URL the header is hidden and nothing is loaded, but the observer
        // registrations above have already happened.
        visibility = if (videoLink.videoUrl != null) {
            View.VISIBLE
        } else {
            View.GONE
        }

        videoLink.videoUrl?.let {
            findViewById<VideoPlayerView>(R.id.videoView).loadUrl(it)
        }
    }
}

/*
 * Hosts the guide update overlay: a toolbar title, a guide header sized to contentWidth and a
 * two-press back guard. Update outcomes arrive through onError and onFinished and go straight to
 * the Listener's finish. setup must be called first, because the listener is lateinit.
 */
package com.sydato.android.app.activity.guide

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.sydato.android.R
import com.sydato.android.home.view.GuideTitleView
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.guideset.guide.Guide
import kotlin.math.min

class GuideUpdateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val backButtonWarningRunnable: Runnable = Runnable { backButtonWarningShown = false }

    private val BACK_BUTTON_WARNING_DURATION: Long = 1000
    
    private val maxWidth = 800f
    private val maxScreenWidth = (context.resources.displayMetrics.widthPixels * 0.9f)
    
    /**
     * The header width is capped at 800 px or 90% of the screen width, whichever is smaller: a
     * 1080 px screen gives min(800, 972) = 800, and a 720 px screen gives 648.
     */
    private val contentWidth = min(maxWidth, maxScreenWidth).toInt()

    private var backButtonWarningShown = false

    private lateinit var listener: Listener

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val activity = context as? ObservableActivity

        // This is only registered when the context is an ObservableActivity. The first back press
        // shows a toast and opens a 1000 ms window. A second press inside that window moves the
        // task to the background instead of closing the overlay.
        activity?.activityObservable?.register(object : ActivityDelegate.Observer() {
            override fun onBackPressed(): Boolean {
                if (backButtonWarningShown) {
                    listener.moveToBackground()
                } else {
                    Toast.makeText(context, R.string.PRESS_BACK_AGAIN_TO_EXIT, Toast.LENGTH_SHORT).show()
                    postDelayed(backButtonWarningRunnable, BACK_BUTTON_WARNING_DURATION)
                    backButtonWarningShown = true
                }

                return true
            }
        })
    }

    fun setup(listener: Listener, guide: Guide) {
        this.listener = listener
        
        findViewById<Toolbar>(R.id.toolbar).title = context.resources.getString(R.string.GUIDE_UPDATE_TITLE)
        findViewById<GuideTitleView>(R.id.guideHeader).setUp(guide, contentWidth)
    }
    
    fun onError() {
        listener.finish(false)
    }

    fun onFinished() {
        listener.finish(true)
    }
    
    interface Listener {
        fun finish(success: Boolean)
        fun moveToBackground()
    }
}

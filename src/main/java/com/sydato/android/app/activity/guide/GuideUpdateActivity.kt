/*
 * Shows the update overlay for one guide while a background update runs, and reports the outcome
 * as the activity result. While the window is attached, a listener registered with UpdateManager
 * under guideId starts the background update when one is available. It routes errors and
 * completion to the view, which calls back finish(false) or finish(true). finish maps that to
 * RESULT_CANCELED or RESULT_OK, and startForResult makes the calling guide activity restart on
 * RESULT_OK. Orientation stays locked from onCreate until finish.
 */
package com.sydato.android.app.activity.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.sydato.android.R
import com.sydato.android.app.receiver.EventAlertAlarm
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.GuideParams
import com.sydato.module_common.activity.GuideActivity
import com.sydato.persistence.updatemanager.PendingUpdate
import com.sydato.persistence.updatemanager.UpdateManager
import com.sydato.util.ActivityUtil

class GuideUpdateActivity : GuideActivity(), GuideUpdateView.Listener {

    private var view: GuideUpdateView? = null
    
    private val availableUpdateListener = object : UpdateManager.UpdateManagerListener {
        override fun onUpdateAvailable(pendingUpdate: PendingUpdate) {
            // A false return means the update could not be launched, so it takes the same path as
            // a reported error and ends with RESULT_CANCELED.
            if (!pendingUpdate.launchBackgroundUpdate(this@GuideUpdateActivity, EventAlertAlarm::class.java)) {
                onError()
            }
        }

        override fun onError() {
            view?.onError()
        }

        override fun onUpdateComplete() {
            view?.onFinished()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        view = LayoutInflater.from(this)
                .inflate(
                        R.layout.view_guide_update_overlay,
                        null,
                        false) as GuideUpdateView

        // setup must come before any callback, because the view's listener is lateinit and the
        // update listener is only registered later, when the window attaches.
        view!!.setup(this, guide)
        setContentView(view)

        ActivityUtil.lockActivityOrientation(this)
    }
    
    override fun onAttachedToWindow() {
        // Paired with the unregister on detach, so update callbacks only reach this activity while
        // its window is shown.
        UpdateManager.getInstance().registerListener(guideId, availableUpdateListener)
        super.onAttachedToWindow()
    }
    
    override fun onDetachedFromWindow() {
        UpdateManager.getInstance().unregisterListener(guideId, availableUpdateListener)
        super.onDetachedFromWindow()
    }

    override fun finish(success: Boolean) {
        if (success) {
            setResult(RESULT_OK)
        } else {
            setResult(RESULT_CANCELED)
        }

        finish()
        ActivityUtil.unlockOrientation(this)
    }

    override fun moveToBackground() {
        moveTaskToBack(true)
    }

    companion object {
        private val GUIDE_UPDATE_CODE = 5857

        @JvmStatic
        fun startForResult(activity: GuideActivity, params: GuideParams) {
            val intent = Intent(activity, GuideUpdateActivity::class.java)
            params.setAsExtras(intent)

            activity.activityObservable.register(object : ActivityDelegate.Observer() {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                    // Only RESULT_OK under this request code restarts the caller; any other result
                    // falls through to the default handling.
                    if (requestCode == GuideUpdateActivity.GUIDE_UPDATE_CODE && resultCode == Activity.RESULT_OK) {
                        activity.restart()
                    }
                    return super.onActivityResult(requestCode, resultCode, data)
                }
            })

            activity.startActivityForResult(intent, GuideUpdateActivity.GUIDE_UPDATE_CODE)
            activity.overridePendingTransition(R.anim.fade_in, 0)
        }
    }
}

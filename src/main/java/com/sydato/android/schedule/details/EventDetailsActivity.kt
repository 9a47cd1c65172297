/*
 * Opens the details of one schedule entry. Intents from getIntent carry the guide id, the event id
 * and a flag that chooses between a guide session and a personal meeting. makeFragment reads that
 * flag to pick the details fragment, and for a personal meeting the screen also serves the meeting
 * itself through scheduleItem, which the ad hoc fragment reads and replaces.
 */
package com.sydato.android.schedule.details

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.sydato.android.app.activity.guide.details.session.AdHocSessionDetailsContext
import com.sydato.android.schedule.details.fragment.AdHocSessionDetailsFragment
import com.sydato.android.schedule.details.fragment.SessionDetailsFragment
import com.sydato.android.schedule.util.ScheduleUtilKotlin
import com.sydato.module_common.GuideParams
import com.sydato.persistence.AdHocScheduleItem
import com.sydato.util.ActivityUtil
import dagger.hilt.android.AndroidEntryPoint

/** The details screen of a session of a guide's schedule, or of a personal meeting. */
@AndroidEntryPoint(AdHocSessionDetailsContext::class)
class EventDetailsActivity : Hilt_EventDetailsActivity() {

    override var scheduleItem: AdHocScheduleItem? = null
        get() {
            // Loaded on first read and kept. When the flag is false, or the load finds nothing, it
            // stays null and is looked up again on the next read.
            if (field == null && intent.getBooleanExtra(IS_AD_HOC, false)) {
                // A missing event id reads as -1.
                field = ScheduleUtilKotlin.getAdHocScheduleItem(this, guideId, intent.getLongExtra(SessionDetailsFragment.EVENT_ID, -1))
            }
            return field
        }

    override fun makeFragment(): Fragment {
        // The same flag drives the item lookup above and this choice, so a personal meeting always
        // gets the ad hoc fragment.
        val fragment = if (intent.getBooleanExtra(IS_AD_HOC, false)) AdHocSessionDetailsFragment() else SessionDetailsFragment()
        // Both fragments work from their arguments (the session fragment reads guideId and the
        // event id there), so the screen's extras must reach them.
        ActivityUtil.transferExtras(this, fragment)
        return fragment
    }

    companion object {
        private const val IS_AD_HOC = "isAdHoc"

        @JvmStatic
        fun getIntent(context: Context, guideId: Long, eventId: Long, isAdHoc: Boolean): Intent {
            val intent = Intent(context, EventDetailsActivity::class.java)
            GuideParams(guideId).setAsExtras(intent)
            intent.putExtra(SessionDetailsFragment.EVENT_ID, eventId)
            intent.putExtra(IS_AD_HOC, isAdHoc)
            return intent
        }
    }
}

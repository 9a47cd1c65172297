/*
 * Opens the schedule screen with one hosted ScheduleContainerFragment and lets outside code
 * refresh it. The two static start overloads build the launch intent. One filters by a single
 * track and the other sets an attendance flag. Both add guide parameters for GlobalsUtil.GUIDE_ID.
 * Only makeFragment stores the fragment reference, so refresh does nothing until it has run.
 */
package com.sydato.android.schedule

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.sydato.android.schedule.fragment.ScheduleContainerFragment
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.module_common.GuideParams
import com.sydato.module_common.activity.SingleFragmentModuleActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.component.filter.FilterItem
import com.sydato.util.ActivityUtil

class ScheduleActivity : SingleFragmentModuleActivity() {

    /**
     * Set only by makeFragment and stays null until the base activity asks for its fragment.
     */
    private var fragment: ScheduleContainerFragment? = null

    override fun makeFragment(): Fragment {
        fragment = ScheduleContainerFragment()
        ActivityUtil.transferExtras(this, fragment)
        return fragment!!
    }

    /**
     * Does nothing when no fragment has been made yet.
     */
    fun refresh() {
        if (fragment != null) {
            fragment!!.refresh()
        }
    }

    companion object {

        @JvmStatic
        fun start(context: Context, track: FilterItem) {
            val intent = Intent(context, ScheduleActivity::class.java)
            // The track id is stored as a string under "tracks", so id 42 becomes "42".
            intent.putExtra("tracks", track.id.toString())
            intent.putExtra("title", track.title)
            GuideParams(GlobalsUtil.GUIDE_ID).setAsExtras(intent)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, isAttending: Boolean) {
            val intent = Intent(context, ScheduleActivity::class.java)
            val bundle = Bundle()
            ScheduleUtil.setIsAttending(bundle, isAttending)
            intent.putExtras(bundle)
            GuideParams(GlobalsUtil.GUIDE_ID).setAsExtras(intent)
            context.startActivity(intent)
        }
    }
}

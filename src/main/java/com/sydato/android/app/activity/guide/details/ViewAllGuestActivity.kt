/*
 * A screen that lists all guests of one schedule item. startActivity puts the schedule item id and
 * the guide id, through GuideParams, into the intent. onCreate reads the id back and passes it
 * with the activity's guide to AllGuestView. It then sets up a toolbar with a close icon if the
 * layout has one, and tapping home goes back.
 */
package com.sydato.android.app.activity.guide.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.sydato.android.R
import com.sydato.module_common.GuideParams
import com.sydato.module_common.activity.GuideActivity
import com.sydato.ui.util.ActionBarUtil
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(GuideActivity::class)
class ViewAllGuestActivity: Hilt_ViewAllGuestActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_guests)

        // getLong returns 0 for a missing key, so this is null only when the intent has no extras
        // at all.
        val scheduleItemId = intent?.extras?.getLong(SCHEDULE_ITEM_ID)

        with(findViewById<AllGuestView>(R.id.allGuestView)) {
            if (scheduleItemId != null) {
                onCreate(scheduleItemId, this@ViewAllGuestActivity.guide)
            } else {
                onCreate(null, this@ViewAllGuestActivity.guide)
            }
        }

        // The toolbar is optional in the layout; without it no support action bar is set.
        if(findViewById<Toolbar>(com.sydato.android.R.id.toolbar) != null) {
            findViewById<Toolbar>(com.sydato.android.R.id.toolbar).setTitle(com.sydato.android.R.string.ADHOC_SESSION_GUESTS)
            setSupportActionBar(findViewById<Toolbar>(com.sydato.android.R.id.toolbar))
            ActionBarUtil.setBackButtonIcon(this, com.sydato.android.R.drawable.ic_cancel_24, com.sydato.android.R.color.navbar_icon_primary)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home triggers back navigation, and false is returned for every item, home included.
        if(item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return false
    }

    companion object {
        private const val SCHEDULE_ITEM_ID = "SCHEDULE_ITEM_ID"

        fun startActivity(context: Context, guideId: Long, scheduleItemId: Long) {
            val intent = Intent(context, ViewAllGuestActivity::class.java).apply {
                putExtra(SCHEDULE_ITEM_ID, scheduleItemId)
                // The guide id travels as GuideParams extras alongside the schedule item id.
                GuideParams(guideId).setAsExtras(this)
            }
            context.startActivity(intent)
        }
    }
}

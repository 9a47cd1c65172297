/*
 * Lets the user pick a location for a guide and sends it back to the launching activity.
 * AdHocLocationSelectView is set up with the guide from GuideActivity, and a choice arrives as a
 * GuideLocationSelectedEvent over the default EventBus. The activity is registered with the bus
 * only between onResume and onPause, so it receives events only while resumed. On an event it
 * returns the location under LOCATION_KEY with RESULT_OK and finishes.
 */
package com.sydato.android.schedule.adhoc.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.sydato.android.R
import com.sydato.android.schedule.adhoc.GuideLocationSelectedEvent
import com.sydato.android.schedule.adhoc.view.AdHocLocationSelectView
import com.sydato.module_common.GuideParams
import com.sydato.module_common.activity.GuideActivity
import com.sydato.ui.component.search.ComponentSearchView
import com.sydato.ui.util.ActionBarUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AdHocLocationSelectActivity : GuideActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adhoc_location_select)
        (findViewById<AdHocLocationSelectView>(R.id.adHocLocationSelectView)).init(guide)

        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        toolbar?.apply {
            setTitle(R.string.ADD_LOCATION)
            setSupportActionBar(this)
            ActionBarUtil.setBackButtonIcon(
                this@AdHocLocationSelectActivity,
                R.drawable.ic_cancel_24,
                R.color.navbar_icon_primary
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: GuideLocationSelectedEvent) {
        val data = Intent()
        data.putExtra(LOCATION_KEY, event.getLocation())
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Closing from the toolbar sets no result, so the caller sees the default cancelled
            // result.
            finish()
            return true
        } else if (item.itemId == R.id.search) {
            findViewById<ComponentSearchView>(R.id.searchView).apply {
                this.visibility = View.VISIBLE
                this.focusEditText()
            }
        }
        // Search also falls through to the inherited handling after the search view is shown.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    companion object {
        fun makeIntent(
            context: Context,
            guideId: Long
        ): Intent {
            return Intent(
                context,
                AdHocLocationSelectActivity::class.java
            ).apply {
                GuideParams(guideId).setAsExtras(this)
            }
        }

        const val LOCATION_REQUEST_CODE: Int = 1468
        const val LOCATION_KEY: String = "LOCATION"
    }
}

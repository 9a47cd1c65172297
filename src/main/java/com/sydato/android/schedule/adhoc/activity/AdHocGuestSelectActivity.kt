/*
 * Lets the user choose guests and returns their ids as a LongArray to the launching activity.
 * makeIntent builds the launch intent with guide parameters and, when given, the previously chosen
 * ids under INITIAL_GUESTS, which initialGuests reads back. The toolbar menu routes the back,
 * search and done actions. Done pulls the ids from AdHocGuestSelectView and passes them to
 * finishWithResult, which stores them under GUESTS with RESULT_OK.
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
import com.sydato.android.schedule.adhoc.view.AdHocGuestSelectView
import com.sydato.module_common.GuideParams
import com.sydato.module_common.activity.GuideActivity
import com.sydato.ui.component.search.ComponentSearchView
import com.sydato.ui.util.ActionBarUtil

class AdHocGuestSelectActivity : GuideActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adhoc_guest_select)

        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        toolbar?.apply {
            setTitle(R.string.ADD_GUESTS)
            setSupportActionBar(this)
            ActionBarUtil
                .setBackButtonIcon(
                    this@AdHocGuestSelectActivity,
                    R.drawable.ic_arrowback_24,
                    R.color.navbar_icon_primary
                )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.adhoc_guests, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Back is left to the view, which decides between warning about unsaved changes and
            // finishing.
            findViewById<AdHocGuestSelectView>(R.id.adhocGuestSelectView).showUnsavedChangesWarningOrFinish()
        } else if (item.itemId == R.id.search) {
            // Reveals the search view and moves focus to its text field.
            findViewById<ComponentSearchView>(R.id.searchView).apply {
                this.visibility = View.VISIBLE
                this.focusEditText()
            }
        } else if (item.itemId == R.id.done) {
            val guests =
                findViewById<AdHocGuestSelectView>(R.id.adhocGuestSelectView).getGuests()
            finishWithResult(guests)
        }
        // Every branch, whether it handled the item or not, returns false here.
        return false
    }

    fun finishWithResult(selectedGuests: LongArray) {
        val data = Intent()
        data.putExtra(GUESTS, selectedGuests)
        setResult(Activity.RESULT_OK, data)
        // The result is set before finishing so the caller receives it with the GUESTS extra.
        super.finish()
    }

    val initialGuests: LongArray?
        get() = intent.getLongArrayExtra(INITIAL_GUESTS)

    companion object {
        fun makeIntent(
            context: Context,
            guideId: Long,
            guests: LongArray?
        ): Intent {
            return Intent(
                context,
                AdHocGuestSelectActivity::class.java
            ).apply {
                GuideParams(guideId).setAsExtras(this)

                // A null guest array adds no extra at all rather than an empty one.
                guests?.let { selected ->
                    putExtras(Bundle().apply {
                        putLongArray(INITIAL_GUESTS, selected)
                    })
                }
            }
        }

        const val GUESTS = "GUESTS"
        const val INITIAL_GUESTS = "INITIAL_GUESTS"
    }
}

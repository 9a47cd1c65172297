/*
 * Screen for picking a guide's invite groups. getIntent packs the guide id and the current
 * selection, and the AdminGroupSelectView in the layout does the picking. The view then calls
 * finishWithResult, which hands the chosen groups back as a parcelable array under
 * SELECTED_GROUPS. The options menu's search item reveals the search field, and Back asks before
 * it drops a changed selection.
 */
package com.sydato.android.admin.guideinvite.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import com.sydato.android.R
import com.sydato.android.admin.guideinvite.model.AdminInviteGroup
import com.sydato.android.admin.guideinvite.ui.AdminGroupSelectView
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.ui.component.search.ComponentSearchView

/**
 * Picks the groups of a guide for an invite; Save returns them as SELECTED_GROUPS.
 */
class AdminGroupSelectActivity : ObservableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_group_select)
        // A missing guide id reaches the view as -1.
        findViewById<AdminGroupSelectView>(R.id.adminGroupSelectView).onCreate(intent.getIntExtra(EXTRA_GUIDE_ID, -1))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The listener returns true, so the click is consumed here and does not go on to
        // onOptionsItemSelected.
        menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.SEARCH).setOnMenuItemClickListener {
            val searchView = findViewById<ComponentSearchView>(R.id.searchView)
            searchView.visibility = View.VISIBLE
            searchView.focusEditText()
            true
        }
        return true
    }

    override fun onBackPressed() {
        // Discard finishes without setting a result, so the caller gets a canceled result; Cancel
        // only closes the dialog.
        if (findViewById<AdminGroupSelectView>(R.id.adminGroupSelectView).hasUnsavedChanges()) {
            AlertDialog.Builder(this)
                .setMessage(R.string.ADMIN_INVITE_DISCARD_CHANGES)
                .setPositiveButton(R.string.DISCARD) { _, _ -> finish() }
                .setNegativeButton(R.string.CANCEL, null)
                .show()
        } else {
            super.onBackPressed()
        }
    }

    fun finishWithResult(groups: List<AdminInviteGroup>) {
        // The list is stored as a Parcelable array, so the receiver must read it back under
        // SELECTED_GROUPS as an array, not as a list.
        setResult(Activity.RESULT_OK, Intent().putExtra(SELECTED_GROUPS, groups.toTypedArray()))
        finish()
    }

    companion object {
        const val SELECTED_GROUPS = "SELECTED_GROUPS"
        private const val EXTRA_GUIDE_ID = "guideId"

        @JvmStatic
        fun getIntent(context: Context, guideId: Int, selected: List<AdminInviteGroup>): Intent =
            Intent(context, AdminGroupSelectActivity::class.java)
                .putExtra(EXTRA_GUIDE_ID, guideId)
                .putExtra("INITIAL_GROUP_SELECTION", selected.toTypedArray())
    }
}

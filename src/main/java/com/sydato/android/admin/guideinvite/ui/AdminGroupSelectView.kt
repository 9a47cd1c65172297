/*
 * Screen for picking groups: fetched groups appear in a searchable list and picked ones as
 * removable chips, with every user action handed to AdminGroupSelectPresenter, which updates the
 * UI back through the View interface. The presenter is built in the constructor with an API from
 * RetrofitProvider. onFinishInflate wires the widgets and registers an activity observer that
 * fills the initial and current selections from saved state or from the launching intent. The save
 * button returns the presenter's selected groups to AdminGroupSelectActivity.
 */
package com.sydato.android.admin.guideinvite.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.sydato.android.R
import com.sydato.android.admin.guideinvite.activity.AdminGroupSelectActivity
import com.sydato.android.admin.guideinvite.adapter.AdminGroupSelectAdapter
import com.sydato.android.admin.guideinvite.model.AdminInviteGroup
import com.sydato.android.admin.guideinvite.presenter.AdminGroupSelectPresenter
import com.sydato.android.admin.guideinvite.util.GuideInviteApi
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.component.SlidingSnackbar
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.ui.component.search.ComponentSearchView
import com.sydato.ui.component.search.SearchViewPresenter
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView

class AdminGroupSelectView : FrameLayout, AdminGroupSelectPresenter.View,
    AdminGroupSelectAdapter.GroupSelectedListener, SearchViewPresenter.SearchListener {
    /**
     * Passing this as the listener routes row taps to groupSelected.
     */
    private val adapter: AdminGroupSelectAdapter = AdminGroupSelectAdapter(this)
    private val presenter: AdminGroupSelectPresenter

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        val api = RetrofitProvider.newBuilderApi<GuideInviteApi>(GuideInviteApi::class.java)
        presenter = AdminGroupSelectPresenter(api)
        // The view is attached before any other presenter call, so callbacks from getGroups or the
        // load methods have somewhere to go.
        presenter.setView(this)
    }

    /**
     * The chip is inflated without a parent and added to the ChipGroup last, and each chip's close
     * action keeps its own group for the presenter call.
     */
    override fun addItemToChipGroup(group: AdminInviteGroup) {
        val chip =
            LayoutInflater.from(context).inflate(R.layout.chip, null, false) as Chip
        chip.text = group.name
        chip.isCloseIconVisible = true
        chip.setOnCloseIconClickListener {
            // The chip leaves the layout first, then the presenter is told, so its selection
            // matches the chips on screen.
            findViewById<ChipGroup>(R.id.chipGroup).removeView(chip)
            presenter.chipClosed(group)
        }
        findViewById<ChipGroup>(R.id.chipGroup).addView(chip)
    }

    override fun groupSelected(group: AdminInviteGroup) {
        presenter.groupSelectedFromList(group)
    }

    fun hasUnsavedChanges(): Boolean {
        return presenter.hasUnsavedChanges()
    }

    override fun hideProgressOverlay() {
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.loadingOverlay).hide()
    }

    /**
     * Hiding the search view alone would leave the list filtered, so the query is also reset
     * through onClear.
     */
    override fun onBack() {
        // Hide the search view and clear the query
        findViewById<ComponentSearchView>(R.id.searchView).visibility = INVISIBLE
        onClear()
    }

    /**
     * An empty query is sent through the same path as typing, so clearing also reapplies the
     * filter and scrolls to the top.
     */
    override fun onClear() {
        onQueryChanged("")
    }

    /**
     * Loading depends on a guide id, which the host must pass here; inflation alone fetches
     * nothing.
     */
    fun onCreate(guideId: Int) {
        presenter.getGroups(guideId)
    }

    /**
     * The hosting context must be an ObservableActivity, or the cast below throws; the observer
     * lets this view take part in the activity's save and restore.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        (context as ObservableActivity).activityObservable
            .register(ActivityObserver(context, presenter))

        findViewById<GuidebookRecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)

        // The search view starts hidden; with one minimum character and no debounce, every
        // keystroke goes straight to onQueryChanged.
        findViewById<ComponentSearchView>(R.id.searchView).visibility = INVISIBLE
        findViewById<ComponentSearchView>(R.id.searchView).setMinCharacters(1)
        findViewById<ComponentSearchView>(R.id.searchView).setDebounceMillis(0)
        findViewById<ComponentSearchView>(R.id.searchView).addSearchListener(this)

        setChipGroupVisibility(false)

        // Saving casts the context to AdminGroupSelectActivity, so this view only works when
        // hosted by that activity.
        findViewById<ComponentButton>(R.id.saveChangesButton).setOnClickListener {
            (context as AdminGroupSelectActivity).finishWithResult(presenter.getSelectedGroups())
        }

        presenter.setSaveButtonEnabledOnChanges()

        findViewById<SpaceAwareEmptyState>(R.id.emptyState).visibility = GONE
    }

    /**
     * Bridges activity lifecycle callbacks to the presenter, since a plain View does not get
     * onPostCreate or onSaveInstanceState.
     */
    class ActivityObserver(
        private val context: Context,
        private val presenter: AdminGroupSelectPresenter
    ) : ActivityDelegate.Observer() {

        override fun onPostCreate(savedInstanceState: Bundle?) {
            super.onPostCreate(savedInstanceState)

            // After recreation the initial and current lists are restored separately, so edits
            // that were not saved survive; on first launch the intent's list is used for both, so
            // nothing counts as changed at the start.
            if (savedInstanceState != null) {
                var previousGroups =
                    toAdminInviteGroupList(
                        savedInstanceState
                            .getParcelableArray("INITIAL_GROUP_SELECTION")
                    )
                presenter.loadInitialGroups(previousGroups)
                var selectedGroups =
                    toAdminInviteGroupList(
                        savedInstanceState
                            .getParcelableArray("CURRENT_GROUP_SELECTION")
                    )
                presenter.loadViewGroups(selectedGroups)
            } else {
                var initialGroups =
                    toAdminInviteGroupList(
                        (context as Activity).intent
                            .getParcelableArrayExtra("INITIAL_GROUP_SELECTION")
                    )
                presenter.loadInitialGroups(initialGroups)
                presenter.loadViewGroups(initialGroups)
            }
        }

        /**
         * Writes both lists under the same keys that onPostCreate reads back.
         */
        override fun onSaveInstanceState(savedInstanceState: Bundle) {
            super.onSaveInstanceState(savedInstanceState)
            val initialGroups = presenter.getInitialList().toTypedArray()
            savedInstanceState.putParcelableArray(
                "INITIAL_GROUP_SELECTION",
                initialGroups
            )
            val currentGroups = presenter.getSelectedGroups().toTypedArray()
            savedInstanceState.putParcelableArray(
                "CURRENT_GROUP_SELECTION",
                currentGroups
            )
        }

        /**
         * A null array gives an empty list, and entries that are not AdminInviteGroup are dropped;
         * for example, three parcelables of which one is another type give two groups.
         */
        private fun toAdminInviteGroupList(array: Array<Parcelable>?): MutableList<AdminInviteGroup> {
            val results = mutableListOf<AdminInviteGroup>()
            array?.forEach { parcelable ->
                if (parcelable is AdminInviteGroup) {
                    results.add(parcelable)
                }
            }

            return results
        }
    }

    /**
     * Every query change posts its own scroll to position 0 after 300 ms, so fast typing queues
     * several scrolls.
     */
    override fun onQueryChanged(newQuery: String) {
        presenter.applyQuery(newQuery)
        // scroll to top after a short delay
        findViewById<GuidebookRecyclerView>(R.id.recyclerView)
            .postDelayed({ findViewById<GuidebookRecyclerView>(R.id.recyclerView).scrollToPosition(0) }, 300)
    }

    /**
     * A submitted query is handled exactly like a typed one.
     */
    override fun onQuerySubmitted(newQuery: String) {
        onQueryChanged(newQuery)
    }

    override fun setAdapterItems(items: MutableList<AdminInviteGroup>) {
        adapter.setItems(items)
    }

    override fun setChipGroupVisibility(visible: Boolean) {
        findViewById<LinearLayout>(R.id.selectedContainer).visibility = if (visible) VISIBLE else GONE
    }

    /**
     * The whole list container is hidden and the empty state that onFinishInflate hid is shown
     * instead.
     */
    override fun setNoAvailableGroupsState() {
        findViewById<LinearLayout>(R.id.groupsContainer).visibility = GONE
        findViewById<SpaceAwareEmptyState>(R.id.emptyState).visibility = VISIBLE
    }

    override fun setSaveChangesButton(enabled: Boolean) {
        // A disabled button stays visible at 60% alpha and stops taking clicks through isClickable
        // instead of isEnabled.
        findViewById<ComponentButton>(R.id.saveChangesButton).alpha = if (enabled) 1f else 0.6f
        findViewById<ComponentButton>(R.id.saveChangesButton).isClickable = enabled
    }

    override fun setSearchEmptyStateVisibility(visible: Boolean) {
        if (visible) {
            findViewById<FrameLayout>(R.id.searchEmptyState).visibility = VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.searchEmptyState).visibility = GONE
        }
    }

    /**
     * Showing sets visibility directly, while hideProgressOverlay calls the overlay's own hide().
     */
    override fun showProgressOverlay() {
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.loadingOverlay).visibility = VISIBLE
    }

    override fun showUnknownError() {
        findViewById<SlidingSnackbar>(R.id.snackbar).showText(R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN)
    }
}

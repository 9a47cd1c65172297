/*
 * Drives the group picker. getGroups fetches the guide's groups and passes them through applyQuery
 * to the list. A tapped group joins selectedGroups and shows as a chip, and closing a chip removes
 * that group. loadInitialGroups sets the baseline, and after every change Save is enabled exactly
 * when the selection differs from that baseline. The view is nullable, so calls made before
 * setView update the state but show nothing.
 */
package com.sydato.android.admin.guideinvite.presenter

import com.sydato.android.admin.guideinvite.model.AdminInviteGroup
import com.sydato.android.admin.guideinvite.util.GuideInviteApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Picks groups for an invite: lists the guide's groups (filtered by the query), adds a tapped
 * group to the selection as a chip, and tells whether the selection differs from the one it
 * started with.
 */
class AdminGroupSelectPresenter(private val api: GuideInviteApi) {

    interface View {
        fun addItemToChipGroup(group: AdminInviteGroup)
        fun hideProgressOverlay()
        fun setAdapterItems(items: MutableList<AdminInviteGroup>)
        fun setChipGroupVisibility(visible: Boolean)
        fun setNoAvailableGroupsState()
        fun setSaveChangesButton(enabled: Boolean)
        fun setSearchEmptyStateVisibility(visible: Boolean)
        fun showProgressOverlay()
        fun showUnknownError()
    }

    private var view: View? = null
    private var groups: List<AdminInviteGroup> = emptyList()
    private var initialGroups: List<AdminInviteGroup> = emptyList()
    private val selectedGroups = mutableListOf<AdminInviteGroup>()
    /**
     * Remembered so that a list arriving after the user has typed is filtered by that text.
     */
    private var query = ""

    fun setView(view: View) {
        this.view = view
    }

    fun getGroups(guideId: Int) {
        view?.showProgressOverlay()
        api.getGroups(guideId).enqueue(object : Callback<List<AdminInviteGroup>> {
            override fun onResponse(call: Call<List<AdminInviteGroup>>, response: Response<List<AdminInviteGroup>>) {
                view?.hideProgressOverlay()
                val body = response.body()
                // A success with no body counts as an error, the same as a failed status.
                if (!response.isSuccessful || body == null) {
                    view?.showUnknownError()
                } else if (body.isEmpty()) {
                    // An empty guide leaves groups as it was and shows its own state instead of
                    // the search empty state.
                    view?.setNoAvailableGroupsState()
                } else {
                    groups = body
                    applyQuery(query)
                }
            }

            override fun onFailure(call: Call<List<AdminInviteGroup>>, t: Throwable) {
                view?.hideProgressOverlay()
                view?.showUnknownError()
            }
        })
    }

    /** Shows the groups whose name holds the query (any case); all of them for an empty one. */
    fun applyQuery(newQuery: String) {
        query = newQuery
        val matches = groups.filter { it.name.contains(newQuery, ignoreCase = true) }.toMutableList()
        view?.setAdapterItems(matches)
        // The search empty state shows only when there are groups but none match; e.g. groups
        // Staff and VIP with the query x match nothing, so it shows.
        view?.setSearchEmptyStateVisibility(matches.isEmpty() && groups.isNotEmpty())
    }

    fun groupSelectedFromList(group: AdminInviteGroup) {
        // Membership uses data-class equality on both id and name, so a second tap on the same
        // group adds no second chip.
        if (group in selectedGroups) {
            return
        }
        selectedGroups.add(group)
        view?.addItemToChipGroup(group)
        view?.setChipGroupVisibility(true)
        setSaveButtonEnabledOnChanges()
    }

    fun chipClosed(group: AdminInviteGroup) {
        selectedGroups.remove(group)
        view?.setChipGroupVisibility(selectedGroups.isNotEmpty())
        setSaveButtonEnabledOnChanges()
    }

    /** The selection the picker was opened with, against which changes are measured. */
    fun loadInitialGroups(initial: List<AdminInviteGroup>) {
        initialGroups = initial.toList()
        setSaveButtonEnabledOnChanges()
    }

    /** Shows the selection as chips. */
    fun loadViewGroups(selected: List<AdminInviteGroup>) {
        selectedGroups.clear()
        // Goes through groupSelectedFromList, so duplicates in the input are dropped and each
        // remaining group gets one chip.
        selected.forEach { groupSelectedFromList(it) }
        view?.setChipGroupVisibility(selectedGroups.isNotEmpty())
        setSaveButtonEnabledOnChanges()
    }

    fun getInitialList(): List<AdminInviteGroup> = initialGroups

    fun getSelectedGroups(): List<AdminInviteGroup> = selectedGroups.toList()

    /**
     * Compares as sets, so order and duplicates don't count: A, B against B, A is no change, while
     * A against A, B is a change.
     */
    fun hasUnsavedChanges(): Boolean = selectedGroups.toSet() != initialGroups.toSet()

    fun setSaveButtonEnabledOnChanges() {
        view?.setSaveChangesButton(hasUnsavedChanges())
    }
}

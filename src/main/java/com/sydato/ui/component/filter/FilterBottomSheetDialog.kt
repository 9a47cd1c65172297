/*
 * Bottom sheet that lets the user edit the filter selection in a FilterAdapter list and reports
 * the result to a Listener. The adapter's live checked set is compared with the checkedTracks
 * passed in to enable the reset and apply buttons, and this is refreshed on every row click. Both
 * buttons dismiss first, so onFilterDialogDismissed reaches the listener before onFiltersCleared
 * or onFiltersUpdated.
 */
package com.sydato.ui.component.filter

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sydato.ui.R
import com.sydato.ui.component.BaseBottomSheetDialog
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.withAlpha

class FilterBottomSheetDialog(
    context: Context,
    val tracks: List<FilterItem>,
    val checkedTracks: Set<FilterItem>,
    val listener: Listener,
) : BaseBottomSheetDialog(context), FilterAdapter.Listener {
    private var adapter: FilterAdapter

    init {
        setContentView(R.layout.schedule_filters_sheet)
        postSetContentView()

        // Must be built before setActionableButtons, which reads adapter.checkedTracks.
        adapter = FilterAdapter(tracks, checkedTracks, this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)

        setActionableButtons()

        findViewById<ComponentButton>(R.id.resetFilters).setOnClickListener {
            dismiss()
            // Clearing is reported only if filters were set when the sheet opened.
            if (!this.checkedTracks.isEmpty()) {
                listener.onFiltersCleared()
            }
        }

        findViewById<ComponentButton>(R.id.applyFilters).setOnClickListener {
            dismiss()
            // Sets compare by content: checking and then unchecking a track leaves them equal, so
            // no update is sent. An initial item absent from tracks makes them differ from the
            // start.
            if (adapter.checkedTracks != this.checkedTracks) {
                listener.onFiltersUpdated(adapter.checkedTracks)
            }
        }
    }

    private fun getButtonTextColor(isEnabled: Boolean): Int {
        val tintColor = AppThemeUtil.getColor(context, R.color.button_flat_text)
        return if (isEnabled) {
            tintColor
        } else {
            // Disabled buttons keep the same colour at half opacity.
            tintColor.withAlpha(0.5f)
        }
    }

    private fun setActionableButtons() {
        findViewById<ComponentButton>(R.id.resetFilters).isEnabled =
            adapter.checkedTracks.isNotEmpty()
        findViewById<ComponentButton>(R.id.resetFilters).setTextColor(
            getButtonTextColor(
                adapter.checkedTracks.isNotEmpty()
            )
        )

        val isChanged = adapter.checkedTracks != checkedTracks
        findViewById<ComponentButton>(R.id.applyFilters).isEnabled = isChanged
        findViewById<ComponentButton>(R.id.applyFilters).setTextColor(getButtonTextColor(isChanged))
    }

    interface Listener {
        fun onFiltersUpdated(checkedFilters: Set<@JvmSuppressWildcards FilterItem>)
        fun onFiltersCleared()
        fun onFilterDialogDismissed()
    }

    override fun dismiss() {
        super.dismiss()
        listener.onFilterDialogDismissed()
    }

    override fun onTrackItemClicked() {
        setActionableButtons()
    }
}

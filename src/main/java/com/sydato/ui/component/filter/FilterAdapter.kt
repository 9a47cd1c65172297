/*
 * Binds a list of FilterItem rows and keeps which are checked in checkedTracks, seeded in init
 * from selectedTracks. Each click flips both the row and its set entry, then calls
 * listener.onTrackItemClicked so the owner can react.
 */
package com.sydato.ui.component.filter

import com.sydato.bindableadapter.BindableAdapter
import com.sydato.bindableadapter.BindableViewHolder
import com.sydato.ui.R

class FilterAdapter(
    tracks: List<FilterItem>,
    selectedTracks: Set<FilterItem>,
    val listener: Listener,
) :
    BindableAdapter<FilterItem, FilterItemView>(R.layout.schedule_filter_item) {
    var checkedTracks: MutableSet<FilterItem> = mutableSetOf()

    override fun onBindBindableViewHolder(
        bindableViewHolder: BindableViewHolder<FilterItem, FilterItemView>,
        track: FilterItem,
    ) {
        super.onBindBindableViewHolder(bindableViewHolder, track)

        // Rows are reused, so the checked state is reapplied from the set on each bind.
        bindableViewHolder.itemView.setChecked(checkedTracks.contains(track))

        bindableViewHolder.itemView.setOnClickListener {
            if (checkedTracks.contains(track)) {
                bindableViewHolder.itemView.setChecked(false)
                checkedTracks.remove(track)
            } else {
                bindableViewHolder.itemView.setChecked(true)
                checkedTracks.add(track)
            }
            listener.onTrackItemClicked()
        }
    }

    init {
        addItems(tracks)
        // Selected items that are not among tracks are never added to checkedTracks.
        for (track in tracks) {
            if (selectedTracks.contains(track)) {
                checkedTracks.add(track)
            }
        }
    }

    interface Listener {
        fun onTrackItemClicked()
    }
}

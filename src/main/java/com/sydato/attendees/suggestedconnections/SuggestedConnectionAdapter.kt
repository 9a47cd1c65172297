package com.sydato.attendees.suggestedconnections

import com.sydato.attendees.R
import com.sydato.bindableadapter.BindableAdapter

class SuggestedConnectionAdapter : BindableAdapter<List<SuggestedConnection>, SuggestedConnectionCardView>(R.layout.view_suggested_connection_card), BindableAdapter.DiffDelegate<List<SuggestedConnection>> {

    init {
        diffDelegate = this
    }

    override fun areItemsTheSame(oldItem: List<SuggestedConnection>, newItem: List<SuggestedConnection>): Boolean {
        // if the cluster size of oldItem is less than newItem then we know that they are
        // not the same
        if (oldItem.size < newItem.size) {
            return false
        }

        // the clusters are the same item if they share at least one user id
        val oldIds = oldItem.map { it.user.id }.toMutableSet()
        oldIds.addAll(newItem.map { it.user.id })

        // A shared id collapses in the set, so a set smaller than both sizes combined means
        // overlap. For example, old ids 1,2 and new ids 2,3 give a set of 3, which is under 4, so
        // they match. Duplicate ids inside one list also lower the count.
        return oldIds.size < oldItem.size + newItem.size
    }

    override fun areContentsTheSame(oldItem: List<SuggestedConnection>, newItem: List<SuggestedConnection>): Boolean {
        if (oldItem.size != newItem.size) {
            return false
        }

        for ((oldSuggestedConnection, newSuggestedConnection) in oldItem.zip(newItem)) {
            // contents are compared by user id, position by position
            if (oldSuggestedConnection.user.id != newSuggestedConnection.user.id) {
                return false
            }
        }

        return true
    }
}

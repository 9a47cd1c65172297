/*
 * Inflates the suggested-connection layout, whose root must be a SuggestedConnectionView for the
 * cast in configure to work. configure passes the possibly null suggestion list to that view's
 * init on each bind.
 */
package com.sydato.attendees.suggestedconnections

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sydato.attendees.R

class ViewHolderSuggestedConnection(parent: ViewGroup)
    : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_suggested_connection, parent, false)) {

    fun configure(suggestedConnections: List<SuggestedConnection>?) {
        (itemView as SuggestedConnectionView).init(suggestedConnections)
    }
}

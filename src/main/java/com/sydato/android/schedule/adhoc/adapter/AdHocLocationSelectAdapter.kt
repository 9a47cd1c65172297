/*
 * Shows whatever list setLocations is given; it does no filtering or sorting. Each row is an
 * inflated AdHocLocationSelectItemView filled through bindObject.
 */
package com.sydato.android.schedule.adhoc.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sydato.android.R
import com.sydato.android.schedule.adhoc.view.AdHocLocationSelectItemView
import com.sydato.persistence.guide.GuideLocation

/**
 * The guide's locations in the location picker.
 */
class AdHocLocationSelectAdapter : RecyclerView.Adapter<AdHocLocationSelectAdapter.ViewHolder>() {

    private var locations: List<GuideLocation> = emptyList()

    fun setLocations(locations: List<GuideLocation>) {
        // Replaces the whole list and rebinds every row.
        this.locations = locations
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The layout's root must be an AdHocLocationSelectItemView, or this cast throws when a row
        // is created.
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.view_adhoc_location_select_item, parent, false) as AdHocLocationSelectItemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view.bindObject(locations[position])
    }

    override fun getItemCount(): Int = locations.size

    class ViewHolder(val view: AdHocLocationSelectItemView) : RecyclerView.ViewHolder(view)
}

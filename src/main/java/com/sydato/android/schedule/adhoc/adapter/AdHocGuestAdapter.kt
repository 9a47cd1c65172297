/*
 * Shows one row per attendee. setContract must come before rows are created, because the contract
 * is handed to each ViewHolder at creation and a later one doesn't reach existing holders.
 */
package com.sydato.android.schedule.adhoc.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sydato.android.schedule.adhoc.view.AdHocGuestItemView
import com.sydato.models.Attendee

/**
 * The guests of the meeting form, one removable row each.
 */
class AdHocGuestAdapter(private val context: Context) : RecyclerView.Adapter<AdHocGuestItemView.ViewHolder>() {

    private var contract: AdHocGuestItemView.GuestContract? = null
    private var items: List<Attendee> = emptyList()

    fun setContract(contract: AdHocGuestItemView.GuestContract) {
        this.contract = contract
    }

    /** Null shows no rows. */
    fun setAllItems(items: List<Attendee>?) {
        this.items = items ?: emptyList()
        // Rebinds every row, since the whole list is replaced.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdHocGuestItemView.ViewHolder {
        return AdHocGuestItemView.ViewHolder(context, parent, contract)
    }

    override fun onBindViewHolder(holder: AdHocGuestItemView.ViewHolder, position: Int) {
        (holder.itemView as AdHocGuestItemView).setItem(items[position])
    }

    override fun getItemCount(): Int = items.size
}

/*
 * Binds AdminInviteGroup items into rows inflated from view_admin_group_select_item and passes a
 * tap on any row to the GroupSelectedListener given at construction. The adapter acts as its own
 * diff delegate, so list updates are compared by equals() for identity and by name plus id for
 * contents.
 */
package com.sydato.android.admin.guideinvite.adapter

import androidx.recyclerview.widget.RecyclerView

import com.sydato.android.R
import com.sydato.android.admin.guideinvite.model.AdminInviteGroup
import com.sydato.android.admin.guideinvite.ui.AdminGroupSelectItemView
import com.sydato.bindableadapter.BindableAdapter
import com.sydato.bindableadapter.BindableViewHolder

class AdminGroupSelectAdapter(private val groupSelectedListener: GroupSelectedListener) :
    BindableAdapter<AdminInviteGroup, AdminGroupSelectItemView>(
        R.layout.view_admin_group_select_item
    ),
    BindableAdapter.DiffDelegate<AdminInviteGroup> {

    init {
        // Points the base adapter's diffing at the areItemsTheSame and areContentsTheSame
        // overrides below.
        diffDelegate = this
    }

    override fun onBindViewHolder(holder: BindableViewHolder<AdminInviteGroup, AdminGroupSelectItemView>, position: Int) {
        super.onBindViewHolder(holder, position)

        // The item is read at bind time and the click listener is replaced on every bind, so a
        // recycled row reports the group it shows now.
        val data = getItemAt(position)

        holder.itemView.setOnClickListener {
            groupSelectedListener.groupSelected(data)
        }
    }

    override fun areContentsTheSame(oldItem: AdminInviteGroup, newItem: AdminInviteGroup): Boolean {
        return oldItem.name == newItem.name && oldItem.id == newItem.id
    }

    override fun areItemsTheSame(oldItem: AdminInviteGroup, newItem: AdminInviteGroup): Boolean {
        return oldItem.equals(newItem)
    }

    interface GroupSelectedListener {
        fun groupSelected(group: AdminInviteGroup)
    }
}

package com.sydato.attendees

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder of one user row.
 */
open class ViewHolderUser(itemView: View) : RecyclerView.ViewHolder(itemView)

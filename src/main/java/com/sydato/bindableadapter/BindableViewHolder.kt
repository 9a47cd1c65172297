package com.sydato.bindableadapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Holds a [Bindable] row view, typed. */
class BindableViewHolder<T, V>(val itemView: V) : RecyclerView.ViewHolder(itemView) where V : View, V : Bindable<T>

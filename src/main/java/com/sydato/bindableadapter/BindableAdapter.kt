package com.sydato.bindableadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows of one layout whose root is a [Bindable] view, one a item. With a [diffDelegate], new items
 * are told apart from changed ones so rows animate.
 */
open class BindableAdapter<T, V>(@LayoutRes private val layoutId: Int) :
    RecyclerView.Adapter<BindableViewHolder<T, V>>() where V : View, V : Bindable<T> {

    private val items = mutableListOf<T>()

    var diffDelegate: DiffDelegate<T>? = null

    fun setItems(items: List<T>) {
        val delegate = diffDelegate
        if (delegate == null) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
            return
        }
        val old = this.items.toList()
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                delegate.areItemsTheSame(old[oldPosition], items[newPosition])

            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                delegate.areContentsTheSame(old[oldPosition], items[newPosition])
        })
        this.items.clear()
        this.items.addAll(items)
        diff.dispatchUpdatesTo(this)
    }

    fun addItems(items: List<T>) {
        val start = this.items.size
        this.items.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    override fun getItemCount(): Int = items.size

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<T, V> =
        BindableViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false) as V)

    override fun onBindViewHolder(holder: BindableViewHolder<T, V>, position: Int) {
        onBindBindableViewHolder(holder, items[position])
    }

    open fun onBindBindableViewHolder(bindableViewHolder: BindableViewHolder<T, V>, data: T) {
        bindableViewHolder.itemView.bindObject(data)
    }

    interface DiffDelegate<T> {
        fun areItemsTheSame(oldItem: T, newItem: T): Boolean
        fun areContentsTheSame(oldItem: T, newItem: T): Boolean
    }
}

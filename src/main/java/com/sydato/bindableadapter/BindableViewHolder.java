/*
 * A ViewHolder that keeps its row view typed as V, so callers get it without a cast. Its public
 * field holds the same object as RecyclerView.ViewHolder's own itemView.
 */
package com.sydato.bindableadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Holds a row view of a {@link DelegateAdapter} or a {@link BindableAdapter}, typed. */
public class BindableViewHolder<T, V extends View> extends RecyclerView.ViewHolder {
    public final V itemView;

    public BindableViewHolder(V itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public V getItemView() {
        return itemView;
    }
}

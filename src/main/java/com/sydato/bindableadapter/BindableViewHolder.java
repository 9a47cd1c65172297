package com.sydato.bindableadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Holds a {@link Bindable} row view, typed. */
public class BindableViewHolder<T, V extends View & Bindable<T>> extends RecyclerView.ViewHolder {
    public final V itemView;

    public BindableViewHolder(V itemView) {
        super(itemView);
        this.itemView = itemView;
    }
}

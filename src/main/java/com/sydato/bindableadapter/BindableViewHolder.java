package com.sydato.bindableadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Holds a row view of a {@link DelegateAdapter}. */
public class BindableViewHolder<T, V extends View> extends RecyclerView.ViewHolder {

    public BindableViewHolder(V itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public V getItemView() {
        return (V) itemView;
    }
}

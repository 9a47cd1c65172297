package com.sydato.bindableadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Holds a row view, typed, and binds objects to it when it is {@link Bindable}. */
public class BindableViewHolder<T, V extends View> extends RecyclerView.ViewHolder {

    /** The row view with its own type (hides the plain {@code View} field of the base class). */
    public final V itemView;

    public BindableViewHolder(V itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public V getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public void bind(T data) {
        if (itemView instanceof Bindable) {
            ((Bindable<T>) itemView).bindObject(data);
        }
    }
}

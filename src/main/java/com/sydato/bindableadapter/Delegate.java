/*
 * One entry of a DelegateAdapter. handles tests an item by its runtime class, and
 * onCreateViewHolder inflates the layout and checks its root with viewClass.cast. onBindViewHolder
 * then passes the item to that row through Bindable. The adapter uses the first delegate whose
 * handles returns true, so the order of delegates matters when classes overlap.
 */
package com.sydato.bindableadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and binds the rows of one item type for a {@link DelegateAdapter}: items of
 * {@code itemClass} get a row inflated from {@code layout}, whose root is a {@code viewClass}
 * that is {@link Bindable} to the item.
 */
public class Delegate<T, V extends View> {

    private final Class<T> itemClass;
    private final Class<V> viewClass;
    private final int layout;

    public Delegate(Class<T> itemClass, Class<V> viewClass, int layout) {
        this.itemClass = itemClass;
        this.viewClass = viewClass;
        this.layout = layout;
    }

    public boolean handles(Object item) {
        // isInstance also accepts subclasses of itemClass and is false for null, so a null item
        // matches no delegate.
        return itemClass.isInstance(item);
    }

    public BindableViewHolder<T, V> onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // cast throws ClassCastException here, at creation, if the layout root is not a viewClass.
        return new BindableViewHolder<>(viewClass.cast(view));
    }

    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BindableViewHolder<T, V> holder, T item, int position, int size) {
        ((Bindable<T>) holder.getItemView()).bindObject(item);
    }
}

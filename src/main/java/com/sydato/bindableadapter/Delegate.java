package com.sydato.bindableadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

/** One kind of row of a {@link DelegateAdapter}: the objects of a class, shown in a layout. */
public class Delegate<T, V extends View> {

    private final Class<T> dataClass;
    private final Class<V> viewClass;
    @LayoutRes
    private final int layout;

    public Delegate(Class<T> dataClass, Class<V> viewClass, @LayoutRes int layout) {
        this.dataClass = dataClass;
        this.viewClass = viewClass;
        this.layout = layout;
    }

    public boolean handles(Object item) {
        return dataClass.isInstance(item);
    }

    public BindableViewHolder<T, V> onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new BindableViewHolder<>(viewClass.cast(view));
    }

    public void onBindViewHolder(BindableViewHolder<T, V> holder, T data, int position, int count) {
        holder.bind(data);
    }
}

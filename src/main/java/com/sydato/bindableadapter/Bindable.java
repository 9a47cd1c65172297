/*
 * The contract a row view implements so adapters can hand it its item.
 */
package com.sydato.bindableadapter;

/** A view that shows one item of a list. */
public interface Bindable<T> {
    void bindObject(T item);
}

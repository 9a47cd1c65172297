package com.sydato.bindableadapter

/** A view that shows one item. */
interface Bindable<T> {
    fun bindObject(item: T)
}

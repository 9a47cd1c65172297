/*
 * Watches a RecyclerView's scrolling and calls loadNextPage once the last visible row comes near
 * the end. The loading flag blocks further calls until refresh(), so the owner calls refresh()
 * when a page arrives and cancel() after the last page.
 */
package com.sydato.android.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for a list's next page when the user nears its end: once the last shown row is within
 * [threshold] rows of the end. One request at a time; [refresh] allows the next, [cancel] stops
 * asking (the last page is in).
 */
class PaginatorHelper<T>(private val callback: Callback, private val threshold: Int) {

    interface Callback {
        fun loadNextPage()
    }

    private var loading = false
    /**
     * Starts false, so no page is requested before the first refresh().
     */
    private var enabled = false

    fun attach(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The list must use a LinearLayoutManager; another kind fails this cast.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val itemCount = layoutManager.itemCount
                // Example: with 40 items and threshold 5, the call fires once the last visible
                // position reaches 35.
                if (enabled && !loading && itemCount > 0 && layoutManager.findLastVisibleItemPosition() >= itemCount - threshold) {
                    loading = true
                    callback.loadNextPage()
                }
            }
        })
    }

    fun cancel() {
        enabled = false
        loading = false
    }

    fun refresh() {
        enabled = true
        loading = false
    }
}

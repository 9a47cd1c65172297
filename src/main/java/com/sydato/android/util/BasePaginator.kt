/*
 * Pages a list through a Retrofit adapter supplied by the caller. Only one call is in flight at a
 * time, held in call, while nextUrl holds the next page's address; the scroll listener loads only
 * when both allow it. refresh cancels any running call, forgets nextUrl and starts again from the
 * first page. A loaded page stores its next url, lets subclasses see the raw page through onPage,
 * and then hands the adapted items to the listener.
 */
package com.sydato.android.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Loads a paged list: the first page on [refresh], and the next page (at the address the last page
 * named) once the list is scrolled to within [threshold] rows of its end.
 */
open class BasePaginator<P, T>(
    private val listener: Listener<T>,
    private val adapter: PaginatorAdapter<P, T>,
    private val threshold: Int
) {

    interface PaginatorAdapter<P, T> {
        fun getFirstPage(): Call<P>
        fun getNextPage(url: String): Call<P>
        fun adaptPage(page: P): List<T>
        fun getNextUrl(page: P): String?
    }

    interface Listener<T> {
        fun onPageLoaded(items: List<T>, isRefresh: Boolean)
        fun onPageLoadFailed(e: Throwable?)
    }

    /**
     * Non-null while a page is loading, which also stops the scroll listener from starting a
     * second load.
     */
    private var call: Call<P>? = null
    /**
     * Null before the first page arrives and after the last one, so scrolling loads nothing at
     * those times.
     */
    private var nextUrl: String? = null

    fun attach(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only a LinearLayoutManager or one of its subclasses can trigger loads; any other
                // layout manager never pages.
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val url = nextUrl
                if (call == null && url != null &&
                    layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - threshold) {
                    load(adapter.getNextPage(url), false)
                }
            }
        })
    }

    /** Loads the list again from its first page. */
    fun refresh() {
        // The cancelled call still reaches onFailure, where the isCanceled check keeps it from
        // reporting.
        call?.cancel()
        nextUrl = null
        load(adapter.getFirstPage(), true)
    }

    protected open fun onPage(page: P) {}

    private fun load(pageCall: Call<P>, isRefresh: Boolean) {
        call = pageCall
        pageCall.enqueue(object : Callback<P> {
            override fun onResponse(c: Call<P>, response: Response<P>) {
                // Cleared only if the field still points at this call, so a late answer from a
                // call that refresh replaced cannot release the newer one.
                if (call === c) {
                    call = null
                }
                val page = response.body()
                if (response.isSuccessful && page != null) {
                    // Set before the listener runs, so any scroll that the new rows cause already
                    // sees the next page's address.
                    nextUrl = adapter.getNextUrl(page)
                    onPage(page)
                    listener.onPageLoaded(adapter.adaptPage(page), isRefresh)
                } else {
                    // Non-2xx answers and empty bodies both become an HttpException built from the
                    // response.
                    listener.onPageLoadFailed(HttpException(response))
                }
            }

            override fun onFailure(c: Call<P>, t: Throwable) {
                if (call === c) {
                    call = null
                }
                // Calls cancelled by refresh end silently.
                if (!c.isCanceled) {
                    listener.onPageLoadFailed(t)
                }
            }
        })
    }
}

/*
 * Subclasses supply request(query, page). search starts over at page 1, and loadNextPage, reached
 * through PaginatorHelper.Callback, fetches the next page for the same query. page goes up only
 * after a successful response. setView and setListener should be called before search, because
 * results and outcomes that arrive without them are dropped.
 */
package com.sydato.android.home.search

import com.sydato.android.home.searchcontainer.SearchPageListener
import com.sydato.android.util.PaginatorHelper
import com.sydato.models.PaginatedResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs a search page's query on the backend a page at a time: the first page replaces the list,
 * later ones (asked for by the paginator) are appended, until the backend has no next page.
 */
abstract class PagedSearchPresenter<T> : PaginatorHelper.Callback {

    interface View<T> {
        fun setItems(items: List<T>)
        fun addItems(items: List<T>)
        fun cancelPaginator()
        fun refreshPaginator()
    }

    var currentQuery = ""
        private set

    private var view: View<T>? = null
    private var listener: SearchPageListener? = null
    /**
     * The newest enqueued call. search cancels it before starting over.
     */
    private var call: Call<PaginatedResponse<T>>? = null
    /**
     * The next page to request, starting at 1. A failure leaves it unchanged, so a retry asks for
     * the same page.
     */
    private var page = 1

    protected abstract fun request(query: String, page: Int): Call<PaginatedResponse<T>>

    fun setView(view: View<T>) {
        this.view = view
    }

    fun setListener(listener: SearchPageListener) {
        this.listener = listener
    }

    fun search(query: String) {
        cancel()
        currentQuery = query
        page = 1
        // The paginator stays off while the first page loads. The response turns it back on only
        // if the backend reports a next page.
        view?.cancelPaginator()
        load()
    }

    fun cancel() {
        call?.cancel()
        call = null
    }

    override fun loadNextPage() {
        load()
    }

    private fun load() {
        // Captured when the call is enqueued, so the response knows whether to replace or append
        // even after page has moved on.
        val first = page == 1
        call = request(currentQuery, page).also {
            it.enqueue(object : Callback<PaginatedResponse<T>> {
                override fun onResponse(call: Call<PaginatedResponse<T>>, response: Response<PaginatedResponse<T>>) {
                    // A call that search has canceled returns here without effect, so its late
                    // results never mix into the new query's list.
                    if (call.isCanceled) return
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        listener?.onLoadingError()
                        return
                    }
                    if (first) view?.setItems(body.results) else view?.addItems(body.results)
                    // For example, once page 1 arrives, page becomes 2 and the next loadNextPage
                    // asks for page 2.
                    page++
                    if (body.next == null) view?.cancelPaginator() else view?.refreshPaginator()
                    // Always reports true, because failures take onLoadingError instead.
                    listener?.onLoadingComplete(true)
                }

                override fun onFailure(call: Call<PaginatedResponse<T>>, t: Throwable) {
                    // Canceled calls stay silent, so starting a new search reports no error for
                    // the call it replaced.
                    if (!call.isCanceled) listener?.onLoadingError()
                }
            })
        }
    }
}

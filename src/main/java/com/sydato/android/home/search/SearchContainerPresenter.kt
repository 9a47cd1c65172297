/*
 * Sits between the search field's events and the SearchContainer's results. A typed or submitted
 * query turns loading on and disables scroll flags before the view searches, and either loading
 * callback turns loading off. Back finishes the activity.
 */
package com.sydato.android.home.search

import com.sydato.android.home.searchcontainer.SearchContainerListener
import com.sydato.ui.component.search.SearchViewPresenter

/**
 * Runs the Find guides page's search: a query searches the result pages, clearing it returns to
 * the empty state, and the pages' outcome ends the loading state or shows the error.
 */
class SearchContainerPresenter(private val view: View) : SearchViewPresenter.SearchListener, SearchContainerListener {

    interface View {
        fun clear()
        fun finishActivity()
        fun onError()
        fun search(query: String)
        fun setEmptyState(emptyState: Boolean)
        fun setLoading(loading: Boolean)
        fun setScrollFlags(enabled: Boolean)
    }

    override fun onBack() {
        view.finishActivity()
    }

    /**
     * Loading is turned off here because a cleared field starts no search.
     */
    override fun onClear() {
        view.setLoading(false)
        view.clear()
        view.setEmptyState(true)
    }

    override fun onQueryChanged(newQuery: String) {
        search(newQuery)
    }

    override fun onQuerySubmitted(newQuery: String) {
        search(newQuery)
    }

    private fun search(query: String) {
        view.setLoading(true)
        // This presenter never turns scroll flags back on.
        view.setScrollFlags(false)
        view.search(query)
    }

    /**
     * success is ignored, and any completed page leaves the empty state. With two pages, whichever
     * finishes first ends the loading state.
     */
    override fun onLoadingComplete(success: Boolean) {
        view.setLoading(false)
        view.setEmptyState(false)
    }

    override fun onLoadingError() {
        view.setLoading(false)
        view.onError()
    }
}

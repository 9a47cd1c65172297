/*
 * Typing, submitting and clearing all forward the text unchanged and without animation, so they
 * update the results in the same way. Back resets the page. expandAppBar and
 * setActiveStateIndicator belong to the View contract, but this presenter never calls them.
 */
package com.sydato.android.home.search

import com.sydato.ui.component.search.SearchViewPresenter

/** Runs the My guides page's local search as the user types. */
class MyGuidesSearchResultsViewPresenter(private val view: View) : SearchViewPresenter.SearchListener {

    interface View {
        fun expandAppBar()
        fun resetView()
        fun setActiveStateIndicator(active: Boolean)
        fun setSearchResults(query: String, animate: Boolean)
    }

    override fun onBack() {
        view.resetView()
    }

    /** A cleared field lists all the guides again, as on focus. */
    override fun onClear() {
        view.setSearchResults("", false)
    }

    override fun onQueryChanged(newQuery: String) {
        view.setSearchResults(newQuery, false)
    }

    override fun onQuerySubmitted(newQuery: String) {
        view.setSearchResults(newQuery, false)
    }
}

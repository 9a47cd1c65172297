/*
 * setLocations sorts the list and runs an empty search right away, so the adapter and view states
 * start from the full list. search then hands the matches to the adapter and sets the four view
 * states.
 */
package com.sydato.android.schedule.adhoc.presenter

import com.sydato.android.schedule.adhoc.adapter.AdHocLocationSelectAdapter
import com.sydato.persistence.guide.GuideLocation

/**
 * Narrows the guide's locations to those whose name holds the search term, and offers the term
 * itself as a custom location.
 */
class AdHocLocationSelectPresenter(private val adapter: AdHocLocationSelectAdapter, private val view: View) {

    private var locations: List<GuideLocation> = emptyList()

    interface View {
        fun shouldShowSearchResultsEmptyState(visibility: Boolean, searchTerm: String)
        fun shouldShowNoLocationsEmptyState(visibility: Boolean)
        fun shouldShowResultsHeader(visibility: Boolean)
        fun updateCustomLocation(customLocationName: String, visibility: Boolean)
    }

    fun setLocations(locations: List<GuideLocation>) {
        // A location without a name sorts as "", ahead of the others.
        this.locations = locations.sortedBy { it.name?.lowercase() ?: "" }
        search("")
    }

    fun search(query: String) {
        val term = query.trim()
        // A location without a name never matches a non-empty term.
        val results = if (term.isEmpty()) locations else locations.filter { it.name?.contains(term, ignoreCase = true) == true }
        adapter.setLocations(results)
        // Example: no locations and no term show only the no-locations state. "hall" with no match
        // shows the empty results plus "hall" as a custom location. "hall" with matches shows the
        // header, the matches and the custom entry.
        view.shouldShowNoLocationsEmptyState(term.isEmpty() && locations.isEmpty())
        view.shouldShowSearchResultsEmptyState(term.isNotEmpty() && results.isEmpty(), term)
        view.shouldShowResultsHeader(term.isNotEmpty() && results.isNotEmpty())
        view.updateCustomLocation(term, term.isNotEmpty())
    }
}

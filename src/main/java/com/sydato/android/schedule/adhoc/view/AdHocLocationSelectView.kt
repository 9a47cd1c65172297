/*
 * Shows a searchable list of guide locations to pick from, plus a row for a custom location typed
 * by the user. The view owns an adapter and a presenter built with itself as the presenter's view,
 * so the presenter drives every visibility change through the shouldShow callbacks and
 * updateCustomLocation. onFinishInflate wires the search box, empty-state text and recycler view;
 * init then loads the guide's locations into the presenter, and search callbacks pass the query
 * text on to it. The presenter callbacks look up child views by id, so they need the inflated
 * layout.
 */
package com.sydato.android.schedule.adhoc.view

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.sydato.android.R
import com.sydato.android.schedule.adhoc.adapter.AdHocLocationSelectAdapter
import com.sydato.android.schedule.adhoc.presenter.AdHocLocationSelectPresenter
import com.sydato.persistence.guide.GuideLocation
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.ui.component.search.ComponentSearchView
import com.sydato.ui.component.search.SearchViewPresenter
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView

class AdHocLocationSelectView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), AdHocLocationSelectPresenter.View, SearchViewPresenter.SearchListener {

    val adapter: AdHocLocationSelectAdapter = AdHocLocationSelectAdapter()
    /**
     * The adapter is declared first so it is already set when passed here, and the presenter
     * receives this view while the view is still being constructed.
     */
    val presenter: AdHocLocationSelectPresenter = AdHocLocationSelectPresenter(adapter, this)

    private fun initRecyclerView() {
        val manager = LinearLayoutManager(context)
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).setAdapter(adapter)
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).setLayoutManager(manager)
    }

    fun init(guide: Guide) {
        // The query builder has no conditions, so every location row in the guide's database is
        // loaded and handed over in one list.
        val locations: List<GuideLocation> = guide.getDatabase(context).session.guideLocationDao.queryBuilder().list()
        presenter.setLocations(locations)
    }

    override fun onQueryChanged(newQuery: String) {
        presenter.search(newQuery)
    }

    /**
     * Submitting is treated the same as typing, so both run the same search.
     */
    override fun onQuerySubmitted(newQuery: String) {
        onQueryChanged(newQuery)
    }

    /**
     * Clearing searches for the empty string, which lets the presenter reset the results.
     */
    override fun onClear() {
        presenter.search("")
    }

    /**
     * Leaving the search hides the box and also resets the query, so the list does not stay
     * filtered.
     */
    override fun onBack() {
        findViewById<ComponentSearchView>(R.id.searchView).visibility = View.GONE
        onClear()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<ComponentSearchView>(R.id.searchView).addSearchListener(this)
        findViewById<SpaceAwareEmptyState>(R.id.emptyView).setTitle(resources.getString(R.string.ADHOC_SESSION_LOCATION_EMPTY_STATE_TITLE))
        findViewById<SpaceAwareEmptyState>(R.id.emptyView).setSubtitle(resources.getString(R.string.ADHOC_SESSION_LOCATION_EMPTY_STATE_SUBTITLE))
        findViewById<ComponentSearchView>(R.id.searchView).setMinCharacters(0)
        findViewById<ComponentSearchView>(R.id.searchView).visibility = View.GONE
        initRecyclerView()
    }

    override fun shouldShowSearchResultsEmptyState(visibility: Boolean, searchTerm: String) {
        val resultString = resources.getString(R.string.NO_SEARCH_RESULTS_FOR)
        val placeholder: String = "%s"
        val index = resultString.indexOf(placeholder)
        // Text before the placeholder is not changed by the replacement, so the index still marks
        // where the term starts. For example, "No results for %s" with "cafe" gives index 15, and
        // the bold span covers 15 to 19.
        val resultText = SpannableStringBuilder(resultString.replace(placeholder, searchTerm))
        resultText.setSpan(StyleSpan(Typeface.BOLD), index, index + searchTerm.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.searchEmptyStateText).text = resultText
        // The message text is rebuilt even when the empty state is being hidden.
        findViewById<LinearLayout>(R.id.searchEmptyState).visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun shouldShowNoLocationsEmptyState(visibility: Boolean) {
        findViewById<FrameLayout>(R.id.emptyContainer).visibility =
            if (visibility) View.VISIBLE else View.GONE
    }

    override fun shouldShowResultsHeader(visibility: Boolean) {
        findViewById<TextView>(R.id.resultsHeader).visibility = if (visibility) View.VISIBLE else View.GONE
    }

    override fun updateCustomLocation(customLocationName: String, visibility: Boolean) {
        findViewById<TextView>(R.id.customLocationHeader).visibility = if (visibility) View.VISIBLE else View.GONE
        findViewById<AdHocLocationSelectItemView>(R.id.location).visibility = if (visibility) View.VISIBLE else View.GONE
        // The custom row is bound to a new GuideLocation with only its name set, and it is rebound
        // even when hidden.
        val customLocation = GuideLocation()
        customLocation.name = customLocationName
        findViewById<AdHocLocationSelectItemView>(R.id.location).bindObject(customLocation)
    }
}

/*
 * Shows a searchable list of guests for an ad hoc event and asks before discarding changes on
 * leave. The view builds an adapter and a presenter around it. Search input and the attendee fetch
 * feed that presenter, which calls back through the View interface to toggle the empty states,
 * hide the loading overlay or report the guest limit. The selected and initial guest id arrays
 * come from saved state or from the launching activity in onPostCreate. They are written back to
 * the bundle in onSaveInstanceState.
 */
package com.sydato.android.schedule.adhoc.view

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.sydato.android.R
import com.sydato.android.schedule.adhoc.activity.AdHocGuestSelectActivity
import com.sydato.android.schedule.adhoc.adapter.AdHocGuestSelectAdapter
import com.sydato.android.schedule.adhoc.presenter.AdHocGuestSelectPresenter
import com.sydato.attendees.AsyncTaskNetworkingDataFetch
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.ui.component.search.ComponentSearchView
import com.sydato.ui.component.search.SearchViewPresenter
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView
import android.os.Bundle

/**
 * Acts as the presenter's View and as the search listener, so query changes from the search view
 * reach presenter.search directly.
 */
class AdHocGuestSelectView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet), AdHocGuestSelectPresenter.View, SearchViewPresenter.SearchListener {

    /**
     * Built before the presenter because the init block passes this adapter into the presenter;
     * Kotlin runs property initializers and init blocks in textual order.
     */
    private val adapter: AdHocGuestSelectAdapter = AdHocGuestSelectAdapter(this, context)
    private val presenter: AdHocGuestSelectPresenter

    private fun hasUnsavedChanges(): Boolean {
        return presenter.hasUnsavedChanges()
    }

    private fun initEmptyState() {
        val emptyState = findViewById<SpaceAwareEmptyState>(R.id.emptyState)
        emptyState.visibility = View.GONE
        val searchEmptyState = findViewById<LinearLayout>(R.id.searchEmptyState)
        searchEmptyState.visibility = View.GONE
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).addItemDecoration(adapter.getHeaderDecor())
    }

    private fun initSearchView() {
        // The search view starts hidden. A one-character minimum and zero debounce send a query on
        // every keystroke.
        findViewById<ComponentSearchView>(R.id.searchView).visibility = View.INVISIBLE
        findViewById<ComponentSearchView>(R.id.searchView).setMinCharacters(1)
        findViewById<ComponentSearchView>(R.id.searchView).setDebounceMillis(0)
        findViewById<ComponentSearchView>(R.id.searchView).addSearchListener(this)
    }

    private fun startAttendeeDataRequest() {
        // The presenter is handed to the fetch together with the current guide, so the fetched
        // data goes to the presenter and not to this view.
        AsyncTaskNetworkingDataFetch(context, false, GlobalsUtil.GUIDE, presenter).execute()
    }

    fun getGuests(): LongArray {
        return presenter.getGuests()
    }

    override fun hideLoadingOverlay() {
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.loadingOverlay).visibility = GONE
    }

    /**
     * Hides the search view and resets the query to empty, so leaving search also resets the list.
     */
    override fun onBack() {
        findViewById<ComponentSearchView>(R.id.searchView).visibility = View.INVISIBLE
        onClear()
    }

    override fun onClear() {
        presenter.search("")
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Nothing is registered if the context is not an ObservableActivity, and then neither
        // restore, save nor back handling runs here.
        val activity = context as? ObservableActivity
        activity?.activityObservable?.register(object : ActivityDelegate.Observer() {
            override fun onPostCreate(savedInstanceState: Bundle?) {
                super.onPostCreate(savedInstanceState)
                // A non-null bundle means recreation, so the saved arrays take precedence over the
                // activity's initial guests.
                if (savedInstanceState != null) {
                    presenter.setGuests(
                            savedInstanceState?.getLongArray("GUESTS"))
                    presenter.setInitialGuests(savedInstanceState?.getLongArray("INITIAL_GUESTS"))
                } else {
                    // On a fresh start both the current and the initial guests are seeded from the
                    // same array. The two stay equal until the user changes the selection, which
                    // gives the unsaved-changes check its baseline.
                    val c = context
                    if (c is AdHocGuestSelectActivity) {
                        presenter.setGuests(c.initialGuests)
                        presenter.setInitialGuests(c.initialGuests)
                    }
                }
            }

            // While the search view is visible, back only closes search. Otherwise it goes through
            // the discard prompt.
            override fun onBackPressed(): Boolean {
                if (findViewById<ComponentSearchView>(R.id.searchView).visibility == View.VISIBLE) {
                    this@AdHocGuestSelectView.onBack()
                } else {
                    this@AdHocGuestSelectView.showUnsavedChangesWarningOrFinish()
                }
                // Always reports the back press as handled, so the activity only finishes through
                // showUnsavedChangesWarningOrFinish.
                return true
            }

            // Uses the same keys that onPostCreate reads back, so both guest arrays survive
            // recreation.
            override fun onSaveInstanceState(outState: Bundle) {
                super.onSaveInstanceState(outState)
                outState.putLongArray("GUESTS", presenter.getGuests())
                outState.putLongArray("INITIAL_GUESTS", presenter.getInitialGuests())
            }
        })
        // Setup runs after the observer is registered. It ends with an empty search so the
        // presenter starts from an unfiltered query.
        initSearchView()
        initRecyclerView()
        initEmptyState()
        startAttendeeDataRequest()
        onClear()
    }

    override fun onQueryChanged(newQuery: String) {
        presenter.search(newQuery)
    }

    override fun onQuerySubmitted(newQuery: String) {
        presenter.search(newQuery)
    }

    /**
     * Only one empty state is shown at a time: showing the no-attendees state always hides the
     * search one.
     */
    override fun shouldShowNoAttendeesEmptyState(shouldShow: Boolean) {
        val emptyState = findViewById<SpaceAwareEmptyState>(R.id.emptyState)
        emptyState.visibility = if (shouldShow) View.VISIBLE else View.GONE
        val searchEmptyState = findViewById<LinearLayout>(R.id.searchEmptyState)
        searchEmptyState.visibility = View.GONE
    }

    override fun shouldShowSearchResultsEmptyState(shouldShow: Boolean, searchTerm: String) {
        val noResults = resources.getString(R.string.NO_SEARCH_RESULTS_FOR)
        // Bold the search term where it is inserted into the message
        val indexOfResult = noResults.indexOf("%s")
        // The index is taken from the template before substitution, so it still points at the
        // start of the inserted term. For a template "No results for %s" and the term "bob", the
        // index is 15 and the span covers 15 to 18.
        val builder = SpannableStringBuilder(noResults.replace("%s", searchTerm))
        builder.setSpan(StyleSpan(Typeface.BOLD), indexOfResult,
                indexOfResult + searchTerm.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.searchEmptyStateText).text = builder
        val searchEmptyState = findViewById<LinearLayout>(R.id.searchEmptyState)
        searchEmptyState.visibility = if (shouldShow) View.VISIBLE else View.GONE
        val emptyState = findViewById<SpaceAwareEmptyState>(R.id.emptyState)
        emptyState.visibility = View.GONE
    }

    override fun showGuestLimitError() {
        Snackbar.make(rootView, R.string.ADHOC_GUEST_LIMIT, Snackbar.LENGTH_LONG).show()
    }

    /**
     * With unsaved changes, finishing waits for the user to confirm. Cancel only dismisses the
     * dialog and keeps the screen.
     */
    fun showUnsavedChangesWarningOrFinish() {
        val activity = context as Activity
        if (hasUnsavedChanges()) {
            AlertDialog.Builder(context)
                    .setTitle(R.string.SESSION_DISCARD_CHANGES_TITLE)
                    .setMessage(R.string.SESSION_DISCARD_CHANGES_MESSAGE)
                    .setPositiveButton(R.string.YES_COMMA_LEAVE) { dialog, which ->
                        dialog.dismiss()
                        activity.finish()
                    }
                    .setNegativeButton(R.string.CANCEL) { dialog, which -> dialog.dismiss() }
                    .show()
        } else {
            activity.finish()
        }
    }

    /**
     * Runs after the adapter initializer, so the presenter receives a built adapter.
     */
    init {
        presenter = AdHocGuestSelectPresenter(this, adapter)
    }
}

/*
 * Runs server-side searches of a session's attendance records and shows the results in a list,
 * with an empty-state panel and a loading overlay. init must run first, because it stores the ids
 * that every request sends and creates the adapter that the other methods use. Each query change
 * cancels any search in flight and queues a new one. searchCallback then fills or clears the list,
 * reports the end of loading through searchLoadingListener and updates the empty state.
 * currentCall tracks at most one call, and currentQuery keeps the last query so that removeRecord
 * can search again.
 */
package com.sydato.android.session_verification.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.sydato.android.R
import com.sydato.android.session_verification.models.AttendanceRecordItem
import com.sydato.android.session_verification.util.SessionAttendanceApi
import com.sydato.models.PaginatedResponse
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.component.search.SearchViewPresenter
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AttendanceRecordSearchView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs), SearchViewPresenter.SearchListener {

    private var api: SessionAttendanceApi = RetrofitProvider.newBuilderApi(SessionAttendanceApi::class.java)
    private var sessionId = -1L
    private var guideId = -1L
    private var spaceUid = ""
    private var productIdentifier = ""
    /**
     * The one search in flight, or null when none is running. The callback, onQueryChanged and
     * clear all set it back to null.
     */
    private var currentCall: Call<PaginatedResponse<AttendanceRecordItem>>? = null
    private var currentQuery: String? = null
    private lateinit var searchAdapter: AttendanceRecordSearchAdapter
    /**
     * Must be assigned before the first query, because onQueryChanged, clear and the callback
     * invoke it. It gets true when a search starts. It gets false when a search finishes or fails,
     * or when clear cancels one.
     */
    lateinit var searchLoadingListener: ((Boolean) -> Unit)

    private val searchCallback: Callback<PaginatedResponse<AttendanceRecordItem>> =
        object : Callback<PaginatedResponse<AttendanceRecordItem>> {
            override fun onResponse(
                call: Call<PaginatedResponse<AttendanceRecordItem>>,
                response: Response<PaginatedResponse<AttendanceRecordItem>>
            ) {
                // Cleared first so that a later clear or query does not try to cancel a call that
                // has already finished.
                currentCall = null
                searchLoadingListener.invoke(false)
                // An unsuccessful or bodyless response empties the results and shows the error.
                if (response.isSuccessful && response.body() != null) {
                    // On success the adapter is filled with the results of the response page.
                    searchAdapter.setItems(response.body()!!.results)
                    // True selects the no-results text. The panel itself shows only if the results
                    // were empty.
                    refreshEmptyState(true)
                } else {
                    searchAdapter.clear()
                    refreshEmptyState(true)
                    onUnknownError()
                }
            }

            override fun onFailure(call: Call<PaginatedResponse<AttendanceRecordItem>>, t: Throwable) {
                // A call cancelled by onQueryChanged or clear also ends here. The call that replaced
                // it, or clear, owns the loading and empty state, so it changes nothing.
                if (call.isCanceled) {
                    return
                }
                currentCall = null
                t.printStackTrace()
                searchLoadingListener.invoke(false)
                refreshEmptyState(true)
                onUnknownError()
            }
        }

    private fun onUnknownError() {
        Snackbar.make(this, R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * The panel shows whenever the adapter holds no items. searchWasPerformed only picks its text:
     * false gives the search description after clear, and true gives the no-results message after
     * a response.
     */
    private fun refreshEmptyState(searchWasPerformed: Boolean) {
        val emptyState = findViewById<FrameLayout>(R.id.searchEmptyState)
        emptyState.visibility = if (searchAdapter.itemCount == 0) View.VISIBLE else View.GONE
        val emptyText = findViewById<TextView>(R.id.searchEmptyStateText)
        emptyText.setText(
            if (searchWasPerformed) R.string.NO_SEARCH_RESULTS else R.string.ATTENDANCE_RECORD_SEARCH_DESCRIPTION
        )
    }

    /**
     * A null query stops removeRecord from re-running a search after the view has been cleared. A
     * search still in flight is cancelled, so its answer does not fill the cleared list.
     */
    fun clear() {
        // Loading is turned off here only when a call was running, because the cancelled call's
        // onFailure returns early and would not do it.
        currentCall?.run {
            cancel()
            currentCall = null
            searchLoadingListener.invoke(false)
        }
        currentQuery = null
        searchAdapter.clear()
        refreshEmptyState(false)
    }

    fun init(
        sessionId: Long,
        guideId: Long,
        productIdentifier: String,
        spaceUid: String,
        deleteListener: AttendanceRecordItemView.DeleteListener
    ) {
        this.sessionId = sessionId
        this.guideId = guideId
        this.spaceUid = spaceUid
        this.productIdentifier = productIdentifier

        // Replaces any earlier adapter, so calling init again drops the current results.
        searchAdapter = AttendanceRecordSearchAdapter(guideId, deleteListener)
        val searchRecyclerView: RecyclerView = findViewById<GuidebookRecyclerView>(R.id.searchRecyclerView)
        searchRecyclerView.adapter = searchAdapter
        searchRecyclerView.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Also runs for submitted queries through onQuerySubmitted and for repeat searches from
     * removeRecord. Cancelling first means that only the newest call's callback acts. An empty
     * string is still sent to the server as a query.
     */
    override fun onQueryChanged(newQuery: String) {
        currentCall?.run {
            cancel()
            currentCall = null
        }

        currentQuery = newQuery

        currentCall = api.searchAttendanceRecordForSession(
            productIdentifier,
            sessionId,
            newQuery,
            spaceUid
        )
        currentCall!!.enqueue(searchCallback)
        searchLoadingListener.invoke(true)
    }

    override fun onQuerySubmitted(newQuery: String) {
        onQueryChanged(newQuery)
    }

    override fun onBack() {}

    override fun onClear() {
        clear()
    }

    fun removeRecord(record: AttendanceRecordItem) {
        // The row is removed from the list at once. The search then runs again for a non-empty
        // current query, so the list is refreshed from the server. An empty query skips the
        // search, so only the local removal applies.
        searchAdapter.removeItem(record)

        currentQuery?.let {
            if (it.isNotEmpty()) {
                onQueryChanged(it)
            }
        }
    }

    /**
     * Shows or hides only the searchLoading overlay, leaving currentCall and the list untouched.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<ComponentProgressIndeterminateOverlay>(R.id.searchLoading).show()
        } else {
            findViewById<ComponentProgressIndeterminateOverlay>(R.id.searchLoading).hide()
        }
    }
}

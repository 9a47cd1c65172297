/*
 * Shows a session's attendance records in a paged, pull-to-refresh list, with a capacity summary,
 * an empty state and a sliding footer. The host must call init before anything reads the adapter.
 * init stores the session keys and wires the adapter, sticky headers and paginator to the
 * recycler. The paginator loads pages through the PaginatorAdapter methods here and reports back
 * through the Listener callbacks. Those callbacks replace or append items and push capacity
 * metadata into both the adapter and the empty-state capacity view; removeRecord and
 * refreshCapacity update the same views outside paging.
 */
package com.sydato.android.session_verification.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.sydato.android.R
import com.sydato.android.schedule.eventlist.recycler.StickyRecyclerHeadersDecoration
import com.sydato.android.session_verification.models.AttendanceRecordItem
import com.sydato.android.session_verification.models.AttendanceRecordResponse
import com.sydato.android.session_verification.util.SessionAttendanceApi
import com.sydato.android.session_verification.view.capacity.AttendanceRecordScanCapacityView
import com.sydato.android.util.BasePaginator
import com.sydato.android.util.PaginatorWithMetadata
import com.sydato.models.scanning.SessionCapacityUpdate
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.lightenOrDarkenBy

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AttendanceRecordView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs), PaginatorWithMetadata.Listener<AttendanceRecordItem, SessionCapacityUpdate>,
    BasePaginator.PaginatorAdapter<AttendanceRecordResponse, AttendanceRecordItem> {

    /**
     * Created only in init; any method or callback here that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: AttendanceRecordAdapter
    /**
     * This view is passed twice, as listener and as page adapter, so both paging requests and
     * results route through this class.
     */
    private val paginator =
        PaginatorWithMetadata<AttendanceRecordResponse, AttendanceRecordItem, SessionCapacityUpdate>(
            this,
            this,
            10
        )

    private val api = RetrofitProvider.newBuilderApi(SessionAttendanceApi::class.java)

    /**
     * These placeholders stay until init replaces them, and every API call here sends them, so a
     * request made before init carries -1 and empty strings.
     */
    private var sessionId = -1L
    private var guideId = -1L
    private var spaceUid = ""
    private var productIdentifier = ""

    /**
     * Both colors stay -1 until onFinishInflate reads them from the theme.
     */
    @ColorInt
    private var appBgd = -1

    @ColorInt
    private var appBgdModified = -1

    private fun onUnknownError() {
        Snackbar.make(this, R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Fetches capacity asynchronously and only pushes a successful, non-null body, to the same two
     * targets as onMetadataLoaded; other responses change nothing.
     */
    private fun refreshCapacity() {
        api.getCapacityForSession(productIdentifier, sessionId, spaceUid).enqueue(object : Callback<SessionCapacityUpdate> {
            override fun onFailure(call: Call<SessionCapacityUpdate>, t: Throwable) {
            }

            override fun onResponse(call: Call<SessionCapacityUpdate>, response: Response<SessionCapacityUpdate>) {
                val responseBody = response.body()
                if (response.isSuccessful && responseBody != null) {
                    adapter.setSessionCapacityInfo(responseBody)
                    findViewById<AttendanceRecordScanCapacityView>(R.id.emptyStateCapacityView).bindObject(responseBody)
                }
            }

        })
    }

    /**
     * The empty state shows when the adapter holds at most one item, so counts of 0 and 1 show it
     * and 2 hides it.
     */
    private fun refreshEmptyState() {
        findViewById<LinearLayout>(R.id.emptyStateContainer).visibility =
            if (adapter.itemCount <= 1) View.VISIBLE else View.GONE
    }

    override fun getFirstPage(): Call<AttendanceRecordResponse> =
        api.getAttendanceRecordForSession(productIdentifier, sessionId, spaceUid)

    /**
     * The URL comes from getNextUrl on the previous response, so only the space id is added here.
     */
    override fun getNextPage(url: String): Call<AttendanceRecordResponse> =
        api.getAttendanceRecordForSession(url, spaceUid)

    /**
     * Cancels a running show animation first so it can't pull the footer back, then snaps it one
     * footer height down and fully transparent.
     */
    fun hideFooter() {
        findViewById<LinearLayout>(R.id.footer).apply {
            animate().cancel()
            translationY = height.toFloat()
            alpha = 0F
        }
    }

    /**
     * Must run before refresh or any paginator callback, since these all reach the adapter created
     * here.
     */
    fun init(
        sessionId: Long,
        guideId: Long,
        productIdentifier: String,
        spaceUid: String,
        deleteListener: AttendanceRecordItemView.DeleteListener
    ) {
        this.sessionId = sessionId
        this.guideId = guideId
        this.productIdentifier = productIdentifier
        this.spaceUid = spaceUid
        // init adapter
        adapter = AttendanceRecordAdapter(guideId, deleteListener)
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).addItemDecoration(StickyRecyclerHeadersDecoration(adapter))
        paginator.attach(findViewById<GuidebookRecyclerView>(R.id.recyclerView))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs after inflation, when the empty-state child exists to be tinted.
        appBgd = AppThemeUtil.getColor(context, R.color.app_bgd)
        appBgdModified = appBgd.lightenOrDarkenBy(0.03F)
        findViewById<SpaceAwareEmptyState>(R.id.emptyState).setBackgroundColor(appBgdModified)

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { refresh() }
    }

    /**
     * Any failed page, first or later, shows the generic error and clears both loading indicators;
     * rows already shown stay.
     */
    override fun onPageLoadFailed(e: Throwable?) {
        onUnknownError()
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).hide()
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    override fun onPageLoaded(items: List<AttendanceRecordItem>, isRefresh: Boolean) {
        // Only a reload replaces the items and re-derives spinners, empty state, recycler
        // visibility and footer color; a later page is just appended.
        if (isRefresh) {
            findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).hide()
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            adapter.setItems(items)
            refreshEmptyState()
            findViewById<GuidebookRecyclerView>(R.id.recyclerView).visibility =
                if (items.size == 0) View.GONE else View.VISIBLE
            // With no items the footer takes the same modified color as the empty state's
            // background; otherwise it matches the app background.
            findViewById<LinearLayout>(R.id.footer).setBackgroundColor(if (items.size == 0) appBgdModified else appBgd)
        } else {
            adapter.addItems(items)
        }
    }

    fun refresh() {
        paginator.refresh()
    }

    /**
     * The row goes at once and the empty-state check sees the updated adapter immediately, while
     * the refetched capacity arrives later.
     */
    fun removeRecord(record: AttendanceRecordItem) {
        adapter.removeItem(record)
        refreshCapacity()
        refreshEmptyState()
    }

    fun setLoading(loading: Boolean) {
        if (loading) {
            findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).show()
        } else {
            findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).hide()
        }
    }

    /**
     * Cancels a pending hide, then after a 150 ms delay eases the footer back to rest and full
     * opacity over 150 ms.
     */
    fun showFooter() {
        findViewById<LinearLayout>(R.id.footer).apply {
            animate().cancel()
            animate()
                .translationY(0F)
                .alpha(1F)
                .setStartDelay(150)
                .setDuration(150)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }

    override fun adaptPage(page: AttendanceRecordResponse) = page.getResults()

    /**
     * This link is what getNextPage later receives.
     */
    override fun getNextUrl(page: AttendanceRecordResponse) = page.next

    /**
     * A null update leaves the current capacity display as it was.
     */
    override fun onMetadataLoaded(update: SessionCapacityUpdate?) {
        update?.let {
            adapter.setSessionCapacityInfo(it)
            findViewById<AttendanceRecordScanCapacityView>(R.id.emptyStateCapacityView).bindObject(it)
        }
    }
}

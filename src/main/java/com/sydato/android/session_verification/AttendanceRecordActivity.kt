/*
 * Lists the attendance records of one guide session and lets the user search them, delete them, or
 * open manual verification. onCreate loads the session from the guide's local persistence. It
 * wires the toolbar search view to both this activity and the search results view, and it
 * initializes the main list and the search list with the same session, guide, product and space
 * identifiers. Deletions are confirmed in a dialog and sent to the server; on success they are
 * removed from both lists. A permission listener is registered in onResume and removed in onPause,
 * and it ends the screen once the verify-attendee permission is revoked.
 */
package com.sydato.android.session_verification

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.sydato.android.R
import com.sydato.android.admin.PermissionedGuideActivity
import com.sydato.android.session_verification.models.AttendanceRecordItem
import com.sydato.android.session_verification.models.UnverifyResponse
import com.sydato.android.session_verification.presenter.AttendanceVerificationMetrics
import com.sydato.android.session_verification.presenter.AttendanceVerificationMetricsImpl
import com.sydato.android.session_verification.util.GuidePermissionRevokedDialogBuilder
import com.sydato.android.session_verification.util.SessionAttendanceApi
import com.sydato.android.session_verification.view.AttendanceRecordItemView
import com.sydato.android.session_verification.view.AttendanceRecordSearchView
import com.sydato.android.session_verification.view.AttendanceRecordView
import com.sydato.models.GBPermission
import com.sydato.permissions.PermissionManager
import com.sydato.persistence.Persistence
import com.sydato.persistence.buildType.Build
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guide.GuideEventDao
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.component.search.ComponentSearchView
import com.sydato.ui.component.search.SearchViewPresenter
import com.sydato.ui.util.ActionBarUtil
import com.sydato.util.ActivityUtil
import com.sydato.util.router.UriLauncher
import java.net.HttpURLConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AttendanceRecordActivity : PermissionedGuideActivity(),
        AttendanceRecordItemView.DeleteListener, SearchViewPresenter.SearchListener,
        PermissionManager.PermissionListener {

    /**
     * Stays -1 until onCreate reads the session id from the intent extras.
     */
    private var sessionId: Long = -1

    /**
     * setSearchMode compares against this flag, so repeated calls with the same state do nothing.
     */
    private var isSearchMode: Boolean = false

    private lateinit var guideEventDao: GuideEventDao

    private lateinit var session: GuideEvent

    private val metrics: AttendanceVerificationMetricsImpl = AttendanceVerificationMetricsImpl()
    private val api: SessionAttendanceApi = RetrofitProvider.newBuilderApi(SessionAttendanceApi::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sessionId = ActivityUtil.getLong("sessionId", intent.extras)

        // Looks up the session in this guide's persisted data; its name becomes the toolbar
        // subtitle below.
        guideEventDao = Persistence.GUIDE_SESSION.get(guide.guideId.toLong())
                .guideEventDao
        session = guideEventDao.load(sessionId)

        setContentView(R.layout.activity_attendance_record)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val searchView = findViewById<ComponentSearchView>(R.id.searchView)
        val attendanceRecordSearchView = findViewById<AttendanceRecordSearchView>(R.id.attendanceRecordSearchView)
        val attendanceRecordView = findViewById<AttendanceRecordView>(R.id.attendanceRecordView)
        setSupportActionBar(toolbar)
        toolbar.subtitle = session.name
        searchView.visibility = View.GONE
        searchView.setEditTextHintResource(R.string.ATTENDANCE_RECORD_SEARCH_HINT)
        // Queries fire only after at least 3 characters and 500 ms without typing. Both this
        // activity and the results view listen.
        with (searchView) {
            minCharacters = 3
            debounceMillis = 500L
            addSearchListener(this@AttendanceRecordActivity)
            addSearchListener(attendanceRecordSearchView)
        }
        ActionBarUtil.setBackButtonIcon(toolbar, R.drawable.ic_arrowback_24)
        with(attendanceRecordSearchView) {
            visibility = View.GONE

            // Sends the results view's loading state to the search bar's setLoading.
            searchLoadingListener = searchView::setLoading
            init(sessionId, guideId, productIdentifier, spaceUid, this@AttendanceRecordActivity)
            setLoading(false)
        }

        with(attendanceRecordView) {
            init(sessionId, guideId, productIdentifier, spaceUid, this@AttendanceRecordActivity)
        }

        findViewById<ComponentButton>(R.id.manuallyVerifyUser).setOnClickListener {
            UriLauncher.launch(makeManualVerificationGbUrl(), this)
        }
    }

    private fun makeManualVerificationGbUrl() = "gb://guide/$guideId/verify-attendance/?sessionId=$sessionId"

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        with(menuInflater) {
            // The avatar menu is inflated first, and only when login is enabled.
            if (Build.isLoginEnabled(this@AttendanceRecordActivity)) {
                inflate(R.menu.avatar_menu, menu)
            }
            inflate(R.menu.attendance_record, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.search -> {
                setSearchMode(true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * A record is deleted only after the user confirms; cancel just closes the dialog.
     */
    override fun onDeletePressed(record: AttendanceRecordItem) {
        AlertDialog.Builder(this)
                .setTitle(R.string.DELETE_RECORD)
                .setMessage(R.string.DELETE_ATTENDANCE_RECORD_DIALOG_MESSAGE)
                .setNegativeButton(R.string.CANCEL) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(R.string.CONFIRM) { dialog, _ ->
                    dialog.dismiss()
                    deleteRecord(record)
                }
                .show()
    }

    private fun deleteRecord(record: AttendanceRecordItem) {
        // Both lists show loading while the request runs, and each callback clears it before doing
        // anything else.
        setLoading(true)

        // Sends the record id, tagged with the attendance-record delete method value, for this
        // product and space.
        api.unverifyAttendee(productIdentifier, record.id, AttendanceVerificationMetrics.DeleteMethod.ATTENDANCE_RECORD.value, spaceUid)
                .enqueue(object : Callback<UnverifyResponse> {
                    override fun onFailure(call: Call<UnverifyResponse>, t: Throwable) {
                        t.printStackTrace()
                        setLoading(false)
                        onUnknownError()
                    }

                    override fun onResponse(call: Call<UnverifyResponse>, response: Response<UnverifyResponse>) {
                        setLoading(false)
                        // Only 200 counts as success. Any other code, such as 204 or 403, leaves
                        // both lists unchanged and shows the generic error.
                        when (response.code()) {
                            HttpURLConnection.HTTP_OK -> {
                                metrics.onVerificationDeleted(sessionId, record.attendee, AttendanceVerificationMetrics.DeleteMethod.ATTENDANCE_RECORD)
                                findViewById<AttendanceRecordView>(R.id.attendanceRecordView).removeRecord(record)
                                // The record is removed from both lists because it may appear in
                                // the search results as well as in the main list.
                                findViewById<AttendanceRecordSearchView>(R.id.attendanceRecordSearchView).removeRecord(record)
                            }
                            else -> onUnknownError()
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        metrics.onAttendanceRecordViewed(sessionId)

        // Refreshes the main list on every resume, including the return from the manual
        // verification screen.
        findViewById<AttendanceRecordView>(R.id.attendanceRecordView).refresh()

        // Paired with the removal in onPause, so a revoked permission is handled only while this
        // screen is in the foreground.
        PermissionManager.getInstance().addPermissionListener(this, productIdentifier, GBPermission.GUIDE_VERIFY_ATTENDEE)
    }

    override fun onPause() {
        super.onPause()

        PermissionManager.getInstance().removePermissionListener(this)
    }

    private fun onUnknownError() {
        Snackbar.make(
                findViewById<FrameLayout>(R.id.activityAttendanceRecord),
                R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN,
                Snackbar.LENGTH_SHORT)
                .show()
    }

    private fun setLoading(loading: Boolean) {
        findViewById<AttendanceRecordView>(R.id.attendanceRecordView).setLoading(loading)
        findViewById<AttendanceRecordSearchView>(R.id.attendanceRecordSearchView).setLoading(loading)
    }

    override fun onBackPressed() {
        // Back first leaves search mode; only outside search mode does it close the screen.
        if (isSearchMode) {
            setSearchMode(false)
        } else {
            super.onBackPressed()
        }
    }

    private fun setSearchMode(isSearchMode: Boolean) {
        // Skipping unchanged states avoids focusing or clearing the search a second time.
        if (isSearchMode == this.isSearchMode) {
            return
        }
        this.isSearchMode = isSearchMode

        val searchView = findViewById<ComponentSearchView>(R.id.searchView)
        val attendanceRecordSearchView = findViewById<AttendanceRecordSearchView>(R.id.attendanceRecordSearchView)
        with(searchView) {
            visibility = if (isSearchMode) View.VISIBLE else View.GONE
        }
        attendanceRecordSearchView.visibility = if (isSearchMode) View.VISIBLE else View.GONE
        // While searching, pull-to-refresh and the list footer are off. Leaving search turns them
        // back on and clears both the query text and the results.
        if (isSearchMode) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
            findViewById<AttendanceRecordView>(R.id.attendanceRecordView).hideFooter()
            searchView.focusEditText()
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
            findViewById<AttendanceRecordView>(R.id.attendanceRecordView).showFooter()
            searchView.setSearchText(null)
            attendanceRecordSearchView.clear()
        }
    }

    /**
     * Query events are handled by the results view, which listens to the same search view; only
     * onBack changes this activity.
     */
    override fun onClear() {}

    override fun onQuerySubmitted(newQuery: String) {}

    override fun onBack() {
        setSearchMode(false)
    }

    override fun onQueryChanged(newQuery: String) {}

    override fun onPermissionChanged(permission: GBPermission, granted: Boolean) {
        // Only a revoked verify-attendee permission matters here. The dialog's callback finishes
        // the screen, and if show returns false the screen finishes at once.
        if (permission == GBPermission.GUIDE_VERIFY_ATTENDEE && !granted) {
            // we lost permission to view this activity...
            if (!GuidePermissionRevokedDialogBuilder(
                            this,
                            guide,
                            { finish() })
                            .show()) {
                finish()
            }
        }
    }
}

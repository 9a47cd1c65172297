/*
 * Runs the QR check-in screen for one guide session: it scans attendee codes, shows how full the
 * session is, and closes when the attendee-verification permission is revoked. onCreate loads the
 * session named by the intent, builds the presenter with success and error sounds and metrics, and
 * connects the scanner and both verification cards to it. The presenter then drives this screen
 * through the ScanUseCase.View callbacks for scrims, loading, scanning and error snackbars.
 * onResume starts the camera, the permission listener and capacity polling, and onPause stops all
 * three.
 */
package com.sydato.android.session_verification

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.sydato.android.R
import com.sydato.android.admin.PermissionedGuideActivity
import com.sydato.android.app.activity.guide.Util
import com.sydato.android.qrscanner.QRScannerView
import com.sydato.android.session_verification.presenter.AttendanceVerificationMetricsImpl
import com.sydato.android.session_verification.presenter.ScanUseCase
import com.sydato.android.session_verification.presenter.SessionVerificationPresenter
import com.sydato.android.session_verification.util.GuidePermissionRevokedDialogBuilder
import com.sydato.android.session_verification.util.MediaPlayerAudioFeedback
import com.sydato.android.session_verification.util.SessionAttendanceApi
import com.sydato.android.session_verification.view.AutomaticVerificationCard
import com.sydato.android.session_verification.view.CameraPermissionOverlay
import com.sydato.android.session_verification.view.FlashToggleView
import com.sydato.android.session_verification.view.ManualVerificationCard
import com.sydato.android.session_verification.view.capacity.ScanSessionCapacityView
import com.sydato.android.util.PermissionsUtil
import com.sydato.models.GBPermission
import com.sydato.models.scanning.SessionCapacityUpdate
import com.sydato.permissions.PermissionManager
import com.sydato.persistence.Persistence
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guide.GuideEventDao
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.util.view.afterLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_attendance_verification.*
import retrofit2.HttpException

class AttendanceVerificationActivity : PermissionedGuideActivity(), PermissionManager.PermissionListener, ScanUseCase.View {
    /**
     * Only the onResume capacity poll uses this client; the presenter gets its own client, created
     * in onCreate.
     */
    private val api: SessionAttendanceApi = RetrofitProvider.newBuilderApi(SessionAttendanceApi::class.java)
    /**
     * Only onResume uses this instance, to record scanner views; the presenter receives a separate
     * one.
     */
    private val metrics = AttendanceVerificationMetricsImpl()
    /**
     * Set in onCreate, which runs before onResume, so reading session.id there is valid.
     */
    private lateinit var session: GuideEvent
    private lateinit var presenter: SessionVerificationPresenter
    private lateinit var guideEventDao: GuideEventDao
    /**
     * Rebuilt and resubscribed on every onResume; onPause detaches the capacity view from it.
     */
    private lateinit var updateObservable: Observable<SessionCapacityUpdate>
    /**
     * Starts empty, so onDestroy has nothing to release if onCreate stopped before the players
     * were built.
     */
    private var audioFeedback = emptyList<MediaPlayerAudioFeedback>()

    override fun isTranslucentStatus(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val guideSession = Persistence.GUIDE_SESSION.get(guide.guideId.toLong())
        guideEventDao = guideSession.guideEventDao
        // Loads the session from the guide's event store, using the id passed as the "sessionId"
        // intent extra.
        session = guideEventDao.load(Util.getLong(intent, "sessionId"))

        // The layout must be set before the findViewById calls and synthetic view references
        // below.
        setContentView(R.layout.activity_attendance_verification)

        val successMediaPlayer = MediaPlayer.create(this, R.raw.scan_success)
        val successFeedback = MediaPlayerAudioFeedback(successMediaPlayer)
        val errorMediaPlayer = MediaPlayer.create(this, R.raw.scan_error)
        val errorFeedback = MediaPlayerAudioFeedback(errorMediaPlayer)
        // Keeps both players so onDestroy can release them.
        audioFeedback = listOf(successFeedback, errorFeedback)
        val useCase = ScanUseCase(this)

        val spacesManager = SpacesManager.get()
        val api = RetrofitProvider.newBuilderApi(SessionAttendanceApi::class.java)
        val spaceUid = spacesManager.currentSpace.uid
        val metrics = AttendanceVerificationMetricsImpl()

        // The presenter receives the use case wrapping this activity as its View, so scan results
        // come back here as scrim, loading and snackbar calls.
        presenter = SessionVerificationPresenter(
            useCase,
            api,
            spaceUid,
            productIdentifier,
            session.id.toLong(),
            successFeedback,
            errorFeedback,
            metrics
        )

        //setup automatic verification card
        val automaticCardView: AutomaticVerificationCard =
            findViewById<AutomaticVerificationCard>(R.id.automaticVerificationCard)
        presenter.setAutomaticVerificationCard(automaticCardView)

        //setup manual verification card
        val manualCardView = findViewById<ManualVerificationCard>(R.id.manualVerificationCard)
        presenter.setManualVerificationCard(manualCardView)

        //setup qr scanner
        val scanner = findViewById<QRScannerView>(R.id.scannerView)
        scanner.setListener(presenter)

        val scanSubtitle = findViewById<TextView>(R.id.scanSubtitle)
        scanSubtitle.text = session.name

        val scanClose = findViewById<ImageView>(R.id.scanClose)
        scanClose.setOnClickListener { finish() }

        val rootView = findViewById<FrameLayout>(R.id.attendanceVerificationView)
        //handling window insets
        rootView.setOnApplyWindowInsetsListener { view, insets ->

            val systemWindowInsetTop = insets.systemWindowInsetTop
            val systemWindowInsetBottom = insets.systemWindowInsetBottom

            scannerView.setInsetTop(systemWindowInsetTop)
            scannerView.setInsetBottom(systemWindowInsetBottom)

            scanClose.setInsetTopUsingMargins(systemWindowInsetTop)

            val flashToggle = findViewById<FlashToggleView>(R.id.toggleFlash)
            flashToggle.setInsetTopUsingMargins(systemWindowInsetTop)

            val topCapacityContainer = findViewById<ScanSessionCapacityView>(R.id.capacityContainer)
            topCapacityContainer.setInsetTopUsingMargins(
                systemWindowInsetTop + (72 * resources.displayMetrics.density).toInt()
            )

            // Returns the insets unchanged, so they still reach child views.
            insets
        }

        //force cards off screen
        automaticCardView.afterLayout {
            automaticCardView.translationY = automaticCardView.heightWithMargin
        }

        manualCardView.afterLayout {
            manualCardView.translationY = manualCardView.heightWithMargin
        }

        automaticCardView.visibilityListener = presenter.automaticVerificationCardVisibilityListener
        manualCardView.setVisibilityListener(presenter.manualVerificationCardVisibilityListener)
        manualCardView.setActionListener(presenter)

        findViewById<CameraPermissionOverlay>(R.id.permissionOverlay).setTitle(
            resources.getString(
                R.string.CAMERA_PERMISSION_SCANNER_MESSAGE,
                resources.getString(R.string.application_name)
            )
        )
    }

    /**
     * The cast assumes the parent gives this view MarginLayoutParams; any other type throws
     * ClassCastException.
     */
    fun View.setInsetTopUsingMargins(topMargin: Int) {
        (layoutParams as ViewGroup.MarginLayoutParams).topMargin = topMargin
        // Needed so the new margin is applied on the next layout pass.
        requestLayout()
    }


    override fun onPause() {
        super.onPause()
        scannerView.stopCamera()
        PermissionManager.getInstance().removePermissionListener(this)
        // Ends the capacity subscription that onResume made, which stops the 10-second polling
        // while the screen is paused.
        capacityContainer.unsubscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The MediaPlayer instances hold native resources, so they are freed once the screen is
        // destroyed.
        audioFeedback.forEach { it.release() }
    }

    override fun onPermissionChanged(
        permission: GBPermission,
        isGranted: Boolean
    ) {
        // Only a revocation of GUIDE_VERIFY_ATTENDEE reacts; grants and other permissions are
        // ignored.
        if (permission == GBPermission.GUIDE_VERIFY_ATTENDEE && !isGranted) {
            showPermissionDialogAndFinish()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // requestCode is not checked, so any denied request closes the screen.
        if (!PermissionsUtil.requestedPermissionGranted(grantResults)) {
            finish()
        } else {
            scannerView.startCamera()
        }
    }

    override fun onResume() {
        super.onResume()
        metrics.onScannerViewed(session.id.toLong())

        // The camera and the flash toggle start only when camera permission is already held;
        // otherwise they wait for the permission result.
        if (PermissionsUtil.hasCameraPermission(this)) {
            scannerView.startCamera()
            toggleFlash.setQrScannerView(scannerView)
        }

        PermissionManager.getInstance().addPermissionListener(this, productIdentifier, GBPermission.GUIDE_VERIFY_ATTENDEE)
        // The poll fires at once and then every 10 seconds, and each tick requests capacity for
        // this session.
        updateObservable =
            Observable.interval(0, 10, TimeUnit.SECONDS)
                    .flatMap { api.getCapacityForSessionRx(productIdentifier, session.id.toLong(), spaceUid) }
                    .retryWhen {
                        // An IOException re-subscribes the whole chain, which restarts the
                        // interval and polls at once. Every other error, including HTTP 403,
                        // passes downstream and ends the stream.
                        it.flatMap {
                            if (it is IOException)
                                Observable.just(Unit)
                            else if (it is HttpException && it.code() == HttpURLConnection.HTTP_FORBIDDEN)
                                Observable.error(it)
                            else Observable.error(it)
                        }
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .mergeWith(presenter.sessionCapacityObservable)
                    .share()

        // This subscription lives until capacityContainer.unsubscribe() in onPause.
        updateObservable.subscribe(capacityContainer)
    }

    override fun onUnknownError() {
        Snackbar.make(
            attendanceVerificationView,
            R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN,
            Snackbar.LENGTH_SHORT
        ).show()
    }

    override fun onUserDoesNotExist() {
        Snackbar.make(
            attendanceVerificationView,
            R.string.NO_ATTENDEE_FOUND_WITH_THIS_CODE,
            Snackbar.LENGTH_LONG
        ).show()
    }

    /**
     * The presenter sets the alpha to fade the red error overlay in or out after a scan.
     */
    override fun setErrorScrimAlpha(alpha: Float) {
        errorScrim.alpha = alpha
    }

    override fun setSuccessScrimAlpha(alpha: Float) {
        successScrim.alpha = alpha
    }

    override fun startLoading() {
        // Called by the presenter while a verification request is running.
        loading.show()
    }

    override fun startScanning() {
        // Turns QR detection on or off without stopping the camera preview.
        scannerView.setScanning(true)
    }

    override fun stopLoading() {
        loading.hide()
    }

    override fun stopScanning() {
        scannerView.setScanning(false)
    }


    private fun showPermissionDialogAndFinish() {
        // Stops the camera first, so no scans are handled while the revocation dialog is open.
        scannerView.stopCamera()

        val permissionDialog = GuidePermissionRevokedDialogBuilder(
            this, guide
        ) { finish() }

        val alertDialog = permissionDialog.show()

        // If the dialog was not shown, the screen closes at once; otherwise it closes through the
        // dialog's callback.
        if (!alertDialog) {
            finish()
        }
    }
}

/*
 * A camera-scanning page for a pager: when shown it checks camera permission and either shows a
 * permission overlay or starts the scanner, and it stops the camera when hidden. A scanned
 * identity pauses scanning. If loggedIn is set, a connection card then springs up over a dimmed
 * overlay; otherwise a login-required dialog appears and its callback resumes scanning. A scanned
 * intent pauses scanning and launches an activity. The hosting context must be an
 * ObservableActivity, because an inner observer is registered at construction, unregistered on
 * detach, and starts the camera once the permission request is granted.
 */
package com.sydato.android.identity.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import com.sydato.analytics.AnalyticsTrackerUtil
import com.sydato.analytics.TrackerEventBuilder
import com.sydato.android.R
import com.sydato.android.identity.util.LoginRequiredDialogBuilder
import com.sydato.android.qrscanner.QRScannerView
import com.sydato.android.util.PermissionsUtil
import com.sydato.models.scanning.IdentityScanResult
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.ui.util.LayoutUtil
import com.sydato.util.DisplayUtil

class IdentityScanView : FrameLayout, IdentityStackViewPager.IdentityPage, QRScannerView.Listener {

    private val observer = Observer()
    private var cardAnim: SpringAnimation? = null
    private var overlayAnim: SpringAnimation? = null
    /**
     * True from the start of a hide animation until both of its springs end; hideScanResult
     * ignores calls while it is set, so repeated taps on close or the overlay do not restart the
     * hide.
     */
    private var hiding: Boolean = false
    /**
     * Read only in showScanResult to choose between the connection card and the login dialog; it
     * is false until a caller sets it.
     */
    var loggedIn: Boolean = false

    // Child views, looked up on each access
    private val scanTitle: TextView
        get() = findViewById(R.id.scanTitle)
    private val scanClose: ImageView
        get() = findViewById(R.id.scanClose)
    private val toggleFlashBtn: ImageView
        get() = findViewById(R.id.toggleFlashBtn)
    private val scannerView: QRScannerView
        get() = findViewById(R.id.scannerView)
    private val permissionOverlay: SpaceAwareEmptyState
        get() = findViewById(R.id.permissionOverlay)
    private val connectionCard: ConnectionCardView
        get() = findViewById(R.id.connectionCard)
    private val connectionOverlay: View
        get() = findViewById(R.id.connectionOverlay)

    /**
     * The cast throws if the context is not an ObservableActivity; this registration is paired
     * with the unregister in onDetachedFromWindow.
     */
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        (context as ObservableActivity).activityObservable.register(observer)
    }

    override fun onDetachedFromWindow() {
        (context as ObservableActivity).activityObservable.unregister(observer)
        super.onDetachedFromWindow()
    }

    /**
     * The title, close and flash views take the top system inset as their top margin, with no
     * extra offset.
     */
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        addWindowInsets(scanTitle, insets, 0)
        addWindowInsets(scanClose, insets, 0)
        addWindowInsets(toggleFlashBtn, insets, 0)

        scannerView.setInsetTop(insets.systemWindowInsetTop)

        return super.onApplyWindowInsets(insets)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        scannerView.setListener(this)
        observer.onResume()

        scanClose.setOnClickListener { (context as Activity).finish() }

        permissionOverlay.setTitle(resources.getString(R.string.CAMERA_PERMISSION_SCANNER_MESSAGE, resources.getString(R.string.application_name)))
        permissionOverlay.button.setOnClickListener { requestCameraPermission() }

        connectionCard.setOnCloseListener { hideScanResult() }
        connectionOverlay.setOnClickListener { hideScanResult() }

        toggleFlashBtn.setOnClickListener { toggleFlash() }

        // The card's height is only known after layout; hiding it earlier would compute a
        // translation from a height of 0.
        LayoutUtil.afterLayout(this) {
            hideResultView()
        }
    }

    /**
     * Scanning is stopped first so that later frames do not report the same result again while the
     * card or dialog is up.
     */
    override fun onIdentityScanned(result: IdentityScanResult) {
        scannerView.setScanning(false)
        showScanResult(result)
    }

    override fun onIntentScanned(intent: Intent) {
        scannerView.setScanning(false)
        context.startActivity(intent)
    }

    override fun onPageVisible() {
        // Without permission the camera is not started here; the Observer starts it after a
        // granted request.
        if (!PermissionsUtil.hasCameraPermission(context)) {
            permissionOverlay.visibility = View.VISIBLE
        } else {
            permissionOverlay.visibility = View.GONE
            startCamera()
        }

        fireMetricsEvent()
    }

    override fun onPageHidden() {
        stopCamera()
    }

    private fun fireMetricsEvent() {
        val trackerEvent = TrackerEventBuilder()
                .setEvent("ScannerViewed")
                .build()

        AnalyticsTrackerUtil.trackEvent(trackerEvent)
    }

    fun setGuide(guide: Guide) {
        connectionCard.setGuide(guide)
    }

    fun setInsetBottom(inset: Int) {
        scannerView.setInsetBottom(inset)
    }

    private fun toggleFlash() {
        scannerView.toggleFlash()
    }

    private fun startCamera() {
        scannerView.startCamera()
        scannerView.setScanning(true)
    }

    private fun stopCamera() {
        scannerView.stopCamera()
        scannerView.setScanning(false)
    }

    private fun requestCameraPermission() {
        ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.CAMERA), PermissionsUtil.CAMERA_REQUEST_CODE)
    }

    private fun showScanResult(result: IdentityScanResult) {
        scannerView.setScanning(false)
        // Scanning stays off until the dialog callback runs or the card is dismissed through
        // hideScanResult.
        if (loggedIn) {
            connectionCard.setScanResult(result)
            animateCard(true)
        } else {
            val builder = LoginRequiredDialogBuilder(context) {
                scannerView.setScanning(true)
            }
            builder.show()
        }
    }

    private fun hideResultView() {
        connectionCard.translationY = cardMaxTranslationY
    }

    private fun hideScanResult() {
        if (!hiding) {
            // Scanning resumes 500 ms after both the card and overlay springs have ended.
            animateCard(false, 500) { scannerView.setScanning(true) }
        }
    }

    private fun animateCard(show: Boolean) {
        animateCard(show, 0, { })
    }

    /**
     * DynamicAnimation.cancel notifies the end listeners of a running animation, so the callbacks
     * of an interrupted earlier show or hide can still fire before the new springs start from the
     * current positions.
     */
    private fun animateCard(show: Boolean, delay: Long, onEnd: () -> Unit) {
        cardAnim?.cancel()
        cardAnim = null

        overlayAnim?.cancel()
        overlayAnim = null

        if (!show) {
            hiding = true
        }

        // Example: a 300 px card with 16 px top and bottom margins hides at translation 332 with
        // overlay alpha 0, and shows at 0 with alpha 0.5.
        val y = if (show) 0f else cardMaxTranslationY
        val alpha = if (show) .5f else 0f
        // The low-bouncy card spring may overshoot upward by at most 20 dp and is clamped at the
        // fully hidden position.
        val min = -DisplayUtil.dpToPx(context, 20).toFloat()

        val max = cardMaxTranslationY

        cardAnim = SpringAnimation(connectionCard, DynamicAnimation.TRANSLATION_Y, y)
        overlayAnim = SpringAnimation(connectionOverlay, DynamicAnimation.ALPHA, alpha)

        // Local copies give non-null references to the fields assigned just above, so these
        // returns are not taken.
        val cardAnim = cardAnim ?: return
        val cardSpring = SpringForce().apply {
            finalPosition = y
            dampingRatio = SpringForce.DAMPING_RATIO_LOW_BOUNCY
            stiffness = SpringForce.STIFFNESS_LOW
        }
        cardAnim.setMinValue(min)
        cardAnim.setMaxValue(max)

        cardAnim.setSpring(cardSpring)

        val overlayAnim = overlayAnim ?: return
        val overlaySpring = SpringForce().apply {
            finalPosition = alpha
            dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
            stiffness = SpringForce.STIFFNESS_LOW
        }
        // Overlay alpha is clamped between fully clear and half dim.
        overlayAnim.setMaxValue(.5f)
        overlayAnim.setMinValue(0f)
        overlayAnim.setSpring(overlaySpring)

        // The overlay becomes GONE only after a hide has finished, so it stops taking clicks once
        // the card is away.
        overlayAnim.addEndListener { _, _, _, _ -> if (!show) connectionOverlay.visibility = View.GONE }

        // The overlay is made visible before starting so that a fade-in can be seen.
        connectionOverlay.visibility = View.VISIBLE

        // onEnd runs only after both springs have reported their end.
        val listener = MultiEndListener(onEnd, delay)
        listener.attachToAnimators(cardAnim, overlayAnim)

        if (!show) {
            // This clears hiding with no delay, so it is reset before the 500 ms delayed scan
            // resume in hideScanResult.
            val finishHidingListener = MultiEndListener({ hiding = false }, 0)
            finishHidingListener.attachToAnimators(cardAnim, overlayAnim)
        }

        cardAnim.start()
        overlayAnim.start()
    }

    /**
     * The distance that moves the card fully below its resting place: its height plus both
     * vertical margins; it requires margin layout params.
     */
    private val cardMaxTranslationY: Float
        get() {
            val params = connectionCard.layoutParams as ViewGroup.MarginLayoutParams

            return (connectionCard.height + params.topMargin + params.bottomMargin).toFloat()
        }

    /**
     * The top margin is replaced rather than increased, so repeated inset dispatches do not stack.
     */
    private fun addWindowInsets(view: View, insets: WindowInsets, add: Int) {
        val params = view.layoutParams as FrameLayout.LayoutParams
        params.topMargin = insets.systemWindowInsetTop + add

        view.layoutParams = params
    }

    inner class Observer : ActivityDelegate.Observer() {

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // Only a grant for the camera request code hides the overlay; a denial leaves it shown
            // with its request button.
            if (requestCode == PermissionsUtil.CAMERA_REQUEST_CODE && PermissionsUtil.requestedPermissionGranted(grantResults)) {
                permissionOverlay.visibility = View.GONE
                startCamera()
            }
        }
    }

    /**
     * Counts down end callbacks from a set of animations and runs onEnd once when the last one
     * ends, either at once or after delayMs on the view's handler.
     */
    inner class MultiEndListener(val onEnd: () -> Unit, val delayMs: Long) : DynamicAnimation.OnAnimationEndListener {

        var count = 0

        fun attachToAnimators(vararg animations: DynamicAnimation<*>) {
            // The count is reset on each attach, so each instance tracks a single set of
            // animations.
            this.count = animations.size

            for (animation in animations) {
                animation.addEndListener(this)
            }
        }

        override fun onAnimationEnd(animation: DynamicAnimation<out DynamicAnimation<*>>, canceled: Boolean, value: Float, velocity: Float) {
            // A cancelled animation also counts as ended here, since the canceled flag is ignored.
            count--

            if (count == 0) {
                if (delayMs == 0L) {
                    onEnd()
                } else {
                    handler.postDelayed({ onEnd() }, delayMs)
                }
            }
        }
    }
}

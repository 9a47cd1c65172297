/*
 * Shows the current user's QR badge full screen, with a personal-data disclaimer that appears once
 * for each user and guide pairing. setGuide drives refresh, which fills in the avatar and name,
 * renders the badge held by RegisterUserManager, and asks for an attendee cache refresh when no
 * badge exists yet. The badge is rendered again on attach and on each AttendeeDataUpdatedEvent
 * received while attached. The disclaimer slides in after the first layout unless a
 * SharedPreferences flag for the user id and guide id records that it was dismissed. As a pager
 * page, the view forces full window brightness while visible and puts back the saved value when
 * hidden.
 */
package com.sydato.android.identity.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.FloatRange
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.preference.PreferenceManager

import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.sydato.analytics.AnalyticsTrackerUtil
import com.sydato.analytics.TrackerEventBuilder
import com.sydato.android.R
import com.sydato.android.app.activity.guide.container.menu.AspectRatioImageView
import com.sydato.android.attendance.util.RegisterUserManager
import com.sydato.android.view.Overlay
import com.sydato.attendees.event.AttendeeDataUpdatedEvent
import com.sydato.models.User
import com.sydato.models.util.UserUtil
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.component.CircularUserImageView
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.util.ActionBarUtil
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil
import com.sydato.ui.util.LayoutUtil

import net.glxn.qrgen.android.QRCode as QrCodeBuilder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IdentityMyCodeView(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs),
    IdentityStackViewPager.IdentityPage {

    /**
     * Only a prefix: makeSharedPrefsKey appends the user id and guide id, so each pairing keeps
     * its own flag.
     */
    private val sharedPrefsKey = "shouldShowIdentityPiiDisclaimer"
    private val sharedPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    private var guide: Guide? = null
    /**
     * Written by onPageVisible and read by onPageHidden, so the value restored is whatever the
     * window had before the page was shown.
     */
    private var lastBrightness = 1.0f
    /**
     * Set by the first onLayout call. The disclaimer code waits for it because it needs the card's
     * measured height.
     */
    private var layoutRun = false

    init {
        setBackgroundColor(AppThemeUtil.getColor(context, R.color.navbar_bgd))
    }

    private fun fireMetricsEvent() {
        AnalyticsTrackerUtil.trackEvent(TrackerEventBuilder()
            .setEvent("MyCodeViewed").build())
    }

    private fun getQRBadge(): String? {
        return RegisterUserManager.get().qrBadge
    }

    private fun getScreenBrightness(): Float {
        return (context as Activity).window.attributes.screenBrightness
    }

    private fun hasQRBadge(): Boolean {
        return getQRBadge()?.isNotEmpty() ?: false
    }

    private fun hideDisclaimerView() {
        // The dismissal is saved before the animation, so a later refresh will not bring the card
        // back. A guide and a current user must both be set.
        setDisclaimerShown(guide!!, GlobalsUtil.CURRENT_USER!!)
        val piiDisclaimerView = findViewById<CardView>(R.id.piiDisclaimerView)
        val piiOverlay = findViewById<Overlay>(R.id.piiOverlay)
        val qrMask = findViewById<QRMaskView>(R.id.qrMask)
        // Slide distance is the card height plus twice its top margin, which moves it fully above
        // its top edge. For example, height 400 and margin 16 give a translationY of -432.
        val totalHeight = piiDisclaimerView.height +
                (piiDisclaimerView.layoutParams as ViewGroup.MarginLayoutParams).topMargin.times(2)
        val translationY = -totalHeight.toFloat()
        val animation = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    piiDisclaimerView, "translationY",
                    piiDisclaimerView.translationY, translationY
                ),
                ObjectAnimator.ofFloat(
                    piiOverlay, "alpha",
                    piiOverlay.alpha, 0f
                ),
                ObjectAnimator.ofFloat(
                    qrMask, "alpha",
                    1f, 0f
                )
            )
            interpolator = AccelerateInterpolator()
            duration = 300
        }
        animation.start()
    }

    private fun makeSharedPrefsKey(guide: Guide, user: User): String {
        // For example, user 7 and guide 42 give "shouldShowIdentityPiiDisclaimer-7-42".
        return "$sharedPrefsKey-${user.id}-${guide.guideId}"
    }

    private fun refresh() {
        // Does nothing until setGuide supplies a guide.
        val guide = this.guide ?: return
        showDisclaimerViewIfNeeded()
        val user = GlobalsUtil.CURRENT_USER!!
        findViewById<CircularUserImageView>(R.id.scanAvatar).setUser(user)
        findViewById<TextView>(R.id.scanName).text = UserUtil.getName(context, user.firstName, user.lastName)
        renderQRBadge()
        // With no badge yet, a reload is requested. onEvent renders the badge when an
        // AttendeeDataUpdatedEvent arrives.
        if (!hasQRBadge()) {
            RegisterUserManager.get().refreshAttendeeCache(guide)
        }
    }

    private fun renderQRBadge() {
        val screenWidth = resources.displayMetrics.widthPixels
        val badge = RegisterUserManager.get().qrBadge
        // A null or empty badge leaves the image view untouched, so any code rendered earlier
        // stays visible.
        if (badge?.isNotEmpty() ?: false) {
            // Builds a square bitmap as wide as the screen, with no quiet-zone margin and error
            // correction level L, the lowest level, which keeps the module count smallest.
            val bitmap = QrCodeBuilder.from(RegisterUserManager.get().qrBadge)
                .withErrorCorrection(ErrorCorrectionLevel.L)
                .withHint(EncodeHintType.MARGIN, 0)
                .withSize(screenWidth, screenWidth)
                .bitmap()
            findViewById<AspectRatioImageView>(R.id.qrCode).setImageBitmap(bitmap)
        }
    }

    private fun setDisclaimerShown(guide: Guide, user: User) {
        // Stores false to mean "don't show". shouldShowDisclaimerView treats a missing key as
        // true, so the card appears until this has run.
        sharedPrefs.edit().putBoolean(makeSharedPrefsKey(guide, user), false).apply()
    }

    private fun setScreenBrightness(@FloatRange(from = 0.0, to = 1.0) brightness: Float) {
        // The attributes are assigned back to the window so that the new brightness takes effect.
        val attributes = (context as Activity).window.attributes
        attributes.screenBrightness = brightness
        (context as Activity).window.attributes = attributes
    }

    /**
     * Without a guide there is no key to check, so the disclaimer is not shown.
     */
    private fun shouldShowDisclaimerView(guide: Guide?, user: User): Boolean {
        return when {
            guide == null -> false
            else -> sharedPrefs.getBoolean(makeSharedPrefsKey(guide, user), true)
        }
    }

    private fun showDisclaimerViewIfNeeded() {
        // Before the first layout the card height is zero. The call is rescheduled until onLayout
        // has set layoutRun.
        if (!layoutRun) {
            LayoutUtil.afterLayout(this) {
                showDisclaimerViewIfNeeded()
            }
            return
        }
        val guide = this.guide
        val user = GlobalsUtil.CURRENT_USER!!
        val show = shouldShowDisclaimerView(guide, user)
        val piiDisclaimerView = findViewById<CardView>(R.id.piiDisclaimerView)
        val piiOverlay = findViewById<Overlay>(R.id.piiOverlay)
        when {
            show -> {
                // Starts the card at the same off-screen offset that hideDisclaimerView animates
                // to. After a 500 ms delay it slides down to 0 while the overlay fades in to 0.3
                // alpha.
                piiDisclaimerView.translationY = -(piiDisclaimerView.height +
                        (piiDisclaimerView.layoutParams as ViewGroup.MarginLayoutParams).topMargin.times(2))
                    .toFloat()
                piiOverlay.alpha = 0f
                val animation = AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofFloat(
                            piiDisclaimerView, "translationY",
                            piiDisclaimerView.translationY, 0f
                        ),
                        ObjectAnimator.ofFloat(
                            piiOverlay, "alpha",
                            0f, 0.3f
                        )
                    )
                    interpolator = DecelerateInterpolator()
                    duration = 300
                    startDelay = 500
                }
                animation.start()
                val qrMask = findViewById<QRMaskView>(R.id.qrMask)
                // The mask becomes opaque at once and hides the code until the disclaimer is
                // dismissed.
                qrMask.alpha = 1f
                qrMask.visibility = View.VISIBLE
            }
            else -> {
                // Hidden with no animation.
                piiDisclaimerView.visibility = View.GONE
                piiOverlay.visibility = View.GONE
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the unregister call in onDetachedFromWindow, so onEvent only fires while the
        // view is attached.
        EventBus.getDefault().register(this)
        // A badge fetched while the page was not attached missed its event.
        renderQRBadge()
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * Delivered on the main thread because the handler sets an image on a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AttendeeDataUpdatedEvent) {
        renderQRBadge()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Layout editor previews stop here, before theme lookups and listeners that cast the
        // context to an Activity.
        if (isInEditMode) return
        val backgroundColor = ColorUtil.lightenOrDarkenColorByAmount(
            AppThemeUtil.getColor(context, R.color.app_bgd), 0.03f, true
        )
        findViewById<View>(R.id.backgroundView).setBackgroundColor(backgroundColor)
        val myCodeToolbar = findViewById<Toolbar>(R.id.myCodeToolbar)
        ActionBarUtil.setBackButtonIcon(
            myCodeToolbar,
            R.drawable.ic_cancel_24,
            R.color.navbar_icon_primary
        )
        myCodeToolbar.setNavigationContentDescription(R.string.CLOSE)
        // The toolbar navigation and the close image both finish the host Activity.
        myCodeToolbar.setNavigationOnClickListener { (context as Activity).finish() }
        findViewById<ComponentButton>(R.id.dismissPiiDisclaimer).setOnClickListener {
            hideDisclaimerView()
        }
        findViewById<ImageView>(R.id.myCodeClose).setOnClickListener {
            (context as Activity).finish()
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // Set after the superclass has laid out children, so their heights are known when
        // showDisclaimerViewIfNeeded next runs.
        layoutRun = true
    }

    override fun onPageHidden() {
        setScreenBrightness(lastBrightness)
    }

    override fun onPageVisible() {
        // The current value is saved before brightness is forced to 1, so that onPageHidden can
        // restore it.
        lastBrightness = getScreenBrightness()
        setScreenBrightness(1f)
        fireMetricsEvent()
    }

    /**
     * Main entry point. Nothing is rendered until a guide arrives here.
     */
    fun setGuide(guide: Guide) {
        this.guide = guide
        refresh()
    }

}

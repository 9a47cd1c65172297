/*
 * Bottom card that shows one attendee scan result and slides with spring animations on
 * translationY, where 0 is fully shown and heightWithMargin fully hidden. Contract calls are
 * delegated to the presenter with Kotlin's by delegation, and the presenter drives the card
 * through the View methods implemented here. Every spring frame and drag reports a visibility
 * fraction from 0 to 1 back to the presenter. Swipe and fling handling stays off until
 * setGesturesEnabled(true).
 */
package com.sydato.android.session_verification.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import com.sydato.android.R
import com.sydato.android.session_verification.presenter.AutomaticVerificationCardPresenter
import com.sydato.android.session_verification.presenter.AutomaticVerificationCardPresenterContract
import com.sydato.common.presenter_utils.AndroidHandler
import com.sydato.common.presenter_utils.ResourceStrings
import com.sydato.models.scanning.ScanAttendeeResponse
import com.sydato.models.scanning.ScanAttendeeUser
import com.sydato.ui.component.CircularUserImageView
import com.sydato.ui.themeable.ChameleonGBCardView
import com.sydato.ui.util.AppThemeUtil
import com.sydato.util.math.clamp

class AutomaticVerificationCard(
    context: Context,
    attrs: AttributeSet?,
    val presenter: AutomaticVerificationCardPresenter
) : ChameleonGBCardView(context, attrs),
    AutomaticVerificationCardPresenter.View,
    AutomaticVerificationCardPresenterContract by presenter {

    /**
     * Used for inflation from XML, where only context and attributes exist, so it builds its own
     * presenter.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, makePresenter(context))

    init {
        // Registers this card so the presenter's View callbacks reach it.
        presenter.setView(this)
    }

    /**
     * Distance that moves the card fully off its resting spot: height 200 and bottom margin 16
     * give 216. The cast throws unless layout params are MarginLayoutParams.
     */
    val heightWithMargin: Float
        get() = height + (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin.toFloat()

    /**
     * Show and hide each cancel this before replacing it, so only one spring runs at a time.
     */
    private var springAnimation: SpringAnimation? = null

    /**
     * Stored on the presenter; the card keeps no copy.
     */
    var visibilityListener: ScanCardVisibilityListener?
        get() = presenter.cardVisibilityListener
        set(value) {
            presenter.cardVisibilityListener = value
        }

    /**
     * Starts false, so onTouchEvent ignores touches until the presenter enables gestures.
     */
    private var enableGestures = false
    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event is what lets the detector receive the rest of the gesture.
        override fun onDown(e: MotionEvent) = true

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Any fling, whatever its direction, hides the card, with the fling's vertical speed
            // as the spring's start velocity.
            onUserFling()

            hide(velocityY)

            return true
        }

        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // Tracks total drag since the gesture began, clamped between rest and hidden; a 54 px
            // drag on a 216 px card gives fraction 0.75.
            translationY = clamp(e2.rawY - e1.rawY, 0f, heightWithMargin)

            val newVisibilityFraction = 1f - translationY / heightWithMargin
            onVisibilityChanged(newVisibilityFraction)

            // Reaching full height by drag counts as a user hide, so onHidden gets true.
            if (translationY == heightWithMargin) {
                onHidden(true)
            }

            return true
        }
    }

    private val gestureDetector = GestureDetector(context, gestureListener)

    /**
     * Starts the spring hide with zero start velocity.
     */
    override fun hide(
        animated: Boolean,
        onComplete: () -> Unit
    ) {
        hide(0f, onComplete)
    }

    override fun hide(onComplete: () -> Unit) {
        presenter.hide(onComplete)
    }

    override fun onEnterComplete() {
        presenter.onEnterComplete()
    }

    override fun onHidden(isUserInputActive: Boolean) {
        presenter.onHidden(isUserInputActive)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false while disabled lets touches fall through to views beneath.
        return if (enableGestures) {
            gestureDetector.onTouchEvent(event)
        } else {
            false
        }
    }

    override fun onUserFling() {
        presenter.onUserFling()
    }

    override fun onVisibilityChanged(fraction: Float) {
        presenter.onVisibilityChanged(fraction)
    }

    override fun setAttendanceIcon(attended: Boolean) {
        findViewById<ImageView>(R.id.attendanceIndicator)
            .setImageResource(
                if (attended) R.drawable.ic_check_encircled_filled_24
                else R.drawable.ic_cancel_encircled_filled_24
            )

        val color = AppThemeUtil.getColor(context,
            if (attended) R.color.scan_success_green
            else R.color.scan_error_red
        )

        findViewById<ImageView>(R.id.attendanceIndicator).imageTintList = ColorStateList.valueOf(color)
    }

    override fun setAvatar(user: ScanAttendeeUser) {
        findViewById<CircularUserImageView>(R.id.scannedUserAvatar).setScanAttendeeUser(user)
    }

    override fun setGesturesEnabled(enable: Boolean) {
        enableGestures = enable
    }

    override fun setName(title: CharSequence) {
        findViewById<TextView>(R.id.scannedUserName).text = title
    }

    override fun setSubtitle(subtitle: CharSequence) {
        findViewById<TextView>(R.id.scanCardSubtitle).apply {
            text = subtitle
        }
    }

    override fun show(response: ScanAttendeeResponse) {
        presenter.show(response)
    }

    override fun show() {
        // Cancelling a running hide makes its end listener see canceled, so its onComplete and
        // onHidden are skipped.
        springAnimation?.cancel()
        springAnimation = SpringAnimation(this, DynamicAnimation.TRANSLATION_Y, 0f)

        springAnimation!!.spring = SpringForce().apply {
            finalPosition = 0f
            // Low bounce overshoots rest, giving negative translation and a raw fraction above 1,
            // which the update listener clamps to 1.
            dampingRatio = SpringForce.DAMPING_RATIO_LOW_BOUNCY
            stiffness = 700f
        }

        springAnimation!!.addUpdateListener { _, value, _ ->
            val newVisibilityFraction = 1f - value / heightWithMargin
            onVisibilityChanged(clamp(newVisibilityFraction, 0f, 1f))
        }

        springAnimation!!.addEndListener { _, canceled, _, _ ->
            if (!canceled) {
                onEnterComplete()
            }
        }

        springAnimation!!.start()
    }

    /**
     * Springs the card down to heightWithMargin without bounce.
     */
    private fun hide(
        initialVelocity: Float = 0f,
        onComplete: () -> Unit = {}
    ) {
        springAnimation?.cancel()
        springAnimation = SpringAnimation(this, DynamicAnimation.TRANSLATION_Y, heightWithMargin)
        springAnimation!!.spring = SpringForce().apply {
            finalPosition = heightWithMargin
            dampingRatio = SpringForce.DAMPING_RATIO_NO_BOUNCY
            stiffness = 700f
        }
        springAnimation!!.setStartVelocity(initialVelocity)

        springAnimation!!.addUpdateListener { _, value, _ ->
            val newVisibilityFraction = 1 - clamp(value / heightWithMargin, 0f, 1f)
            onVisibilityChanged(newVisibilityFraction)
        }

        springAnimation!!.addEndListener { _, canceled, _, _ ->
            if (!canceled) {
                // onComplete runs before onHidden(false), where false marks a hide ended by
                // animation rather than by drag.
                onComplete()
                onHidden(false)
            }
        }

        springAnimation!!.start()
    }

    companion object {
        /**
         * Default presenter for the inflation constructor, built from the view's resources and a
         * new AndroidHandler.
         */
        fun makePresenter(context: Context) = AutomaticVerificationCardPresenter(
            ResourceStrings(context.resources),
            AndroidHandler()
        )
    }
}

/*
 * Draws the attendee footer: the signed-in user's photo and name, plus a QR code icon shown only
 * when the current space's showGuidebookId is true. refresh rebuilds this from
 * GlobalsUtil.CURRENT_USER and SpacesManager. It runs after inflation and on each user or space
 * update received over EventBus while the view is attached. Tapping the QR icon opens
 * IdentityActivity until setGuideId replaces that action with the guide's attendee-badge URI and
 * adjusts the content padding.
 */
package com.sydato.android.identity.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt

import com.sydato.android.R
import com.sydato.android.feature.user.profile.UserProfileActivity
import com.sydato.android.identity.IdentityActivity
import com.sydato.models.ThemeColor
import com.sydato.models.util.UserUtil
import com.sydato.persistence.Persistence
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.persistence.spaces.events.SpacesUpdatedEvent
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.component.CircularUserImageView
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil
import com.sydato.util.DimensionUtil
import com.sydato.util.eventbus.CurrentUserUpdatedEvent
import com.sydato.util.router.UriLauncher

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AttendeeFooterView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), AppThemeThemeable {

    init {
                // The background starts from the drawer color and is replaced when applyTheme is
                // called.
                setColor(AppThemeUtil.getColor(context, R.color.drawer_bgd))
    }

    private fun refresh() {
        val attendeeContent = findViewById<LinearLayout>(R.id.attendeeContent)
        val attendeePhoto = findViewById<CircularUserImageView>(R.id.attendeePhoto)
        // When signed out, the user block is hidden and the photo's click listener is cleared, so
        // the profile cannot be opened from here.
        if (GlobalsUtil.CURRENT_USER == null) {
            attendeeContent.visibility = View.GONE
            attendeePhoto.setOnClickListener(null)
        } else {
            attendeeContent.visibility = View.VISIBLE
            val user = GlobalsUtil.CURRENT_USER!!
            attendeePhoto.setUser(user)
            findViewById<TextView>(R.id.attendeeName).text = UserUtil.getName(context, user.getFirstName(), user.getLastName())
            attendeePhoto.setOnClickListener { UserProfileActivity.start(context) }
        }

        val qrCode = findViewById<ImageView>(R.id.qrCode)
        val canShowQrCode = SpacesManager.get().currentSpace.showGuidebookId
        // A null flag hides the QR icon just as false does; only true shows it.
        if (canShowQrCode == null) {
            qrCode.visibility = View.GONE
        } else if (canShowQrCode) {
            qrCode.visibility = View.VISIBLE
        } else {
            qrCode.visibility = View.GONE
        }
    }

    private fun setColor(@ColorInt color: Int) {
        // Shifts the base color by an amount of 0.03 through ColorUtil rather than using it
        // unchanged.
        setBackgroundColor(ColorUtil.lightenOrDarkenColorByAmount(color, 0.03f, true))
    }

    override fun applyTheme(theme: AppTheme) {
        setColor(theme[ThemeColor.DRAWER_BGD])
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Pairs with unregistering on detach. If a SpacesUpdatedEvent has been posted as sticky,
        // it is delivered again on each registration, so each attach refreshes the view.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CurrentUserUpdatedEvent) {
        refresh()
    }

    /** The space's data arrives after the first refresh; it decides whether the QR code shows. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: SpacesUpdatedEvent) {
        refresh()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        refresh()
        // This is the default QR action; a later setGuideId call overrides it.
        findViewById<ImageView>(R.id.qrCode).setOnClickListener { IdentityActivity.start(context) }
    }

    fun setGuideId(guideId: Long) {
        // With sponsor packages the padding is 8dp on top and 4dp at the bottom; without them, it
        // is 12dp on both.
        val hasSponsorPackages = Persistence.SPONSOR_PERSISTENCE.get(guideId).size(guideId) > 0
        val marginTop = DimensionUtil.dpToPx(context, if (hasSponsorPackages) 8.0f else 12.0f)
        val marginBottom = DimensionUtil.dpToPx(context, if (hasSponsorPackages) 4.0f else 12.0f)
        val attendeeContent = findViewById<LinearLayout>(R.id.attendeeContent)
        attendeeContent.setPaddingRelative(
                attendeeContent.paddingStart,
                marginTop,
                attendeeContent.paddingEnd,
                marginBottom)

        findViewById<ImageView>(R.id.qrCode).setOnClickListener { UriLauncher.launch("gb://guide/$guideId/attendee-badge", context) }
    }

}

/*
 * Runs an invite-only sign-in flow inside a ViewSwitcher that moves between an InviteView form and
 * a MagicLinkSentView confirmation. setInviteView and setListener must both run before anything
 * else, because the InviteView, the interactor and the owner's listener are lateinit and are read
 * by almost every callback. User actions from the two child views go to the InviteViewInteractor,
 * and its results come back through the callbacks here as snackbars, a dialog, a switch to the
 * confirmation screen or calls on the owner's Listener. While attached to a window, the view is
 * registered on the default EventBus so that a MagicLinkInvalidEvent can return the user to the
 * form.
 */
package com.sydato.android.attendance.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ViewSwitcher

import androidx.annotation.StringRes

import com.google.android.material.snackbar.Snackbar
import com.sydato.analytics.DefaultMetrics
import com.sydato.android.R
import com.sydato.android.attendance.event.CloseGuideInviteEvent
import com.sydato.android.attendance.event.MagicLinkInvalidEvent
import com.sydato.android.attendance.util.AttendanceApi
import com.sydato.android.attendance.util.GuideAccessManager
import com.sydato.android.registration.SignUpMetrics
import com.sydato.android.util.AppStateUtil
import com.sydato.persistence.buildType.Build
import com.sydato.persistence.home.HomeGuide
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.SnackbarThemeUtil
import com.sydato.ui.util.AppThemeUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InviteOnlyContainerView(
        context: Context,
        attrs: AttributeSet
) : FrameLayout(context, attrs),
    InviteView.View,
    InviteViewInteractor.Listener,
    MagicLinkSentView.Listener {

    private val signUpMetrics = SignUpMetrics(DefaultMetrics())
    /**
     * Inflated with no parent. initViewSwitcher later adds it to the switcher, and the callbacks
     * can fill it in before it is shown.
     */
    private val magicLinkSentView =
            LayoutInflater.from(context)
                    .inflate(R.layout.magic_link_sent, null) as MagicLinkSentView

    /**
     * Until setInviteView runs, reading this or the interactor throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inviteView: InviteView

    private lateinit var interactor: InviteViewInteractor
    private lateinit var listener: InviteOnlyContainerView.Listener

    /**
     * Keeps the last snackbar so that showSnackbar can dismiss it first, leaving at most one on
     * screen.
     */
    private var currentSnackbar: Snackbar? = null

    fun focusEmailField() {
        inviteView.focusEmailField()
    }

    /**
     * Registration is tied to window attachment and undone in onDetachedFromWindow, so events
     * arrive only while the view is on screen.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onContinueClicked(email: String) {
        interactor.verifyEmailAddress(email)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        (findViewById<ImageView>(R.id.close)).setColorFilter(
                AppThemeUtil.getColor(context, R.color.app_bgd_icon_primary))
        setBackgroundColor(AppThemeUtil.getColor(context, R.color.app_bgd))
    }

    override fun onResendInviteClicked(email: String) {
        emailMagicLink(email, true)
    }

    override fun onSendInviteBadData() {
        inviteView.setLoadingDone()
        showSnackbar(R.string.INVITE_VIEW_RESEND_INVITE_BAD_DATA)
    }

    /**
     * On a first send, the confirmation screen is filled in and shown. A resend is started from
     * that screen, so it only gets a snackbar.
     */
    override fun onSendInviteSuccess(
            email: String,
            guideId: Int,
            spaceUid: String,
            isResend: Boolean) {
        signUpMetrics.onMagicLinkRequested(SignUpMetrics.SignUpFlow.INVITE, guideId, spaceUid)

        inviteView.setLoadingDone()

        if (isResend) {
            showSnackbar(R.string.MAGIC_LINK_EMAIL_RESEND_SNACKBAR_MSG)
        } else {
            magicLinkSentView.setEmail(email)
            // Children are added as inviteView then magicLinkSentView, so showNext moves from
            // index 0 to the confirmation at index 1.
            findViewById<ViewSwitcher>(R.id.inviteOnlyViewSwitcher).showNext()
        }
    }

    override fun onSendInviteUnknownFailure() {
        inviteView.setLoadingDone()
        showSnackbar(R.string.INVITE_VIEW_RESEND_INVITE_UNKNOWN_FAILURE)
    }

    override fun onSignInManuallyButtonClicked(email: String) {
        listener.startManualLogin(email)
    }

    override fun onUserNotOnWhitelist() {
        inviteView.setLoadingDone()
        showSnackbar(R.string.INVITE_VIEW_USER_NOT_ON_WHITELIST)
    }

    override fun onUserNotVerified() {
        listener.onUserNotAuthed()
        inviteView.setUserNotVerified()
    }

    override fun onUserOnWhitelist(email: String) {
        // The manual sign-in option is revealed only on the whitelist path, before the link has
        // been sent.
        magicLinkSentView.setManualLoginAllowed()
        // Any signed-in user is signed out before the magic link is sent
        if (GlobalsUtil.CURRENT_USER != null) {
            AppStateUtil.onUserSignedOut(context)
        }
        emailMagicLink(email, false)
    }

    /**
     * The dialog's only button dismisses it and asks the owner to finish, so the flow cannot go on
     * after this error.
     */
    override fun onUserVerificationError() {
        AlertDialog.Builder(context)
                .setMessage(R.string.UNABLE_TO_VERIFY_GUIDE_ACCESS)
                .setPositiveButton(R.string.DONE) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    listener.finish()
                }
                .show()
    }

    override fun onUserVerified() {
        listener.onInvitedUserAuthed()
    }

    override fun onUserWhitelistBadData() {
        inviteView.setLoadingDone()
        showSnackbar(R.string.INVITE_VIEW_WHITELIST_BAD_DATA)
    }

    override fun onUserWhitelistUnknownError() {
        inviteView.setLoadingDone()
        showSnackbar(R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MagicLinkInvalidEvent) {
        onMagicLinkInvalid()
    }

    /**
     * Steps back only when the confirmation is showing. A repeated event, or one received while
     * the form is visible, leaves the switcher unchanged.
     */
    fun onMagicLinkInvalid() {
        val inviteOnlyViewSwitcher = findViewById<ViewSwitcher>(R.id.inviteOnlyViewSwitcher)
        if (inviteOnlyViewSwitcher.currentView == magicLinkSentView) {
            inviteOnlyViewSwitcher.showPrevious()
        }
    }

    fun setCloseButtonVisible(visible: Boolean) {
        // Standalone builds always hide the close button, whatever is passed in. INVISIBLE keeps
        // the button's layout space in both cases.
        if (Build.isStandalone(context)) {
            (findViewById<ImageView>(R.id.close)).visibility = View.INVISIBLE
        } else {
            (findViewById<ImageView>(R.id.close)).visibility = if (visible) View.VISIBLE
            else View.INVISIBLE
        }
    }

    /**
     * Must be called once, after inflation, because initViewSwitcher adds both children to the
     * switcher. A second call would add views that already have a parent, which ViewGroup rejects.
     */
    fun setInviteView(inviteView: InviteView, spaceUid: String, guide: HomeGuide) {
        this.inviteView = inviteView

        inviteView.setGuide(guide)
        inviteView.setListener(this)

        setInteractor(spaceUid, guide.getId())
        // The guide id is read back from the interactor that was just built with guide.getId().
        signUpMetrics.onFlowInitiated(SignUpMetrics.SignUpFlow.INVITE, guideId = interactor.guideId)

        initViewSwitcher()
    }

    fun setListener(listener: InviteOnlyContainerView.Listener) {
        this.listener = listener
    }

    fun showSnackbar(@StringRes messageRes: Int) {
        currentSnackbar?.dismiss()
        currentSnackbar = Snackbar
                .make(this, context.getString(messageRes), Snackbar.LENGTH_LONG)
                .also { snacks ->
                    SnackbarThemeUtil.themeSnackbar(context, snacks)
                    snacks.show()
                }
    }

    /**
     * With a signed-in user, the interactor verifies access and answers through onUserVerified,
     * onUserNotVerified or onUserVerificationError. Without one, the owner and the form are told
     * directly.
     */
    fun verifyUser() {
        if (GlobalsUtil.CURRENT_USER != null) {
            interactor.verifyUser(GlobalsUtil.CURRENT_USER)
        } else {
            listener.onUserNotAuthed()
            inviteView.setUserLoggedOut()
        }
    }

    private fun emailMagicLink(email: String, isResend: Boolean) {
        // The app_id string resource must hold digits. toInt throws NumberFormatException
        // otherwise.
        val appId: Int = context.getString(R.string.app_id).toInt()
        interactor.sendMagicLinkEmail(email, appId, isResend)
    }

    private fun initViewSwitcher() {
        magicLinkSentView.setListener(this)

        (findViewById<ImageView>(R.id.close)).setOnClickListener { CloseGuideInviteEvent().post() }

        findViewById<ViewSwitcher>(R.id.inviteOnlyViewSwitcher).addView(inviteView)
        findViewById<ViewSwitcher>(R.id.inviteOnlyViewSwitcher).addView(magicLinkSentView)
    }

    /**
     * Builds a new interactor with a Retrofit API client, this view as the result listener, and
     * the space and guide it was given.
     */
    private fun setInteractor(spaceUid: String, guideId: Int) {
        interactor = InviteViewInteractor(
                RetrofitProvider.newBuilderApi(AttendanceApi::class.java),
                this,
                GuideAccessManager.get(),
                spaceUid,
                guideId)
    }

    /**
     * Callbacks through which the owner handles finishing, authentication state and manual login.
     */
    interface Listener {
        fun finish()
        fun onInvitedUserAuthed()
        fun onUserNotAuthed()
        fun startManualLogin(email: String)
    }
}

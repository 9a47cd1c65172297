/*
 * Opens one guide inside its space. onCreate reads the guide from the intent or the saved state.
 * It rejects a missing guide or a corrupted guide database, and sets the current space and theme
 * before the base class is created. Only then does it build the layout. While resumed, the
 * activity is registered on the EventBus for loading, space-update, guide-setup and attendee
 * events, and onPause unregisters it. Guide updates are checked on every resume, with a forced
 * check on creation and on return from background that opens GuideUpdateActivity when an update is
 * pending. Every finish may first launch a space.
 */
package com.sydato.android.app.activity.guide.container

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar
import com.sydato.android.R
import com.sydato.android.app.GuidebookApplication
import com.sydato.android.app.activity.SignInProvider
import com.sydato.android.app.activity.guide.GuideUpdateActivity
import com.sydato.android.app.activity.guide.container.viewmodels.ContainerViewModel
import com.sydato.android.app.activity.guide.details.session.LoadingEvent
import com.sydato.android.app.activity.terms_and_privacy.TermsAndPrivacyView
import com.sydato.android.app.receiver.EventAlertAlarm
import com.sydato.android.appReview.AppReviewDialog
import com.sydato.android.appReview.persistence.AppReviewRequestManager
import com.sydato.android.attendance.util.RegisterUserManager
import com.sydato.android.feature.alert.AnchorViewInfo
import com.sydato.android.feature.alert.NotificationAlertView
import com.sydato.android.privacy.GuideSetupActivity
import com.sydato.android.privacy.GuideSetupEvent
import com.sydato.android.spaces.CurrentGuideUpdateListener
import com.sydato.android.util.AppStateUtil
import com.sydato.attendees.event.AttendeeDataUpdatedEvent
import com.sydato.common.BaseGuidebookApplication
import com.sydato.common.presenter_utils.DebugLogger
import com.sydato.crashlogger.CrashLogger
import com.sydato.module_common.GuideParams
import com.sydato.module_common.activity.GuideActivity
import com.sydato.module_common.fragment.BackEnabledFragment
import com.sydato.persistence.BaseSessionState
import com.sydato.persistence.GuideDatabaseErrorHandler
import com.sydato.persistence.Space
import com.sydato.persistence.buildType.Build
import com.sydato.persistence.guideset.GuideSet
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.persistence.spaces.SpaceResolver
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.persistence.spaces.events.SpacesUpdatedEvent
import com.sydato.persistence.spaces.update.SpaceUpdater
import com.sydato.persistence.spaces.update.SpacesApi
import com.sydato.persistence.updatemanager.PendingUpdate
import com.sydato.persistence.updatemanager.UpdateManager
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.ThemeManager
import com.sydato.util.CrashlyticsUtil
import com.sydato.util.DimensionUtil
import com.sydato.util.DisplayUtil
import com.sydato.util.SpaceLaunchUtil
import com.sydato.util.ToastUtil

import dagger.hilt.android.AndroidEntryPoint
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint(GuideActivity::class)
class ContainerActivity : Hilt_ContainerActivity(), SignInProvider {
    /**
     * Hosts a guide. It also handles guide updates, space updates
     * and the back button warning.
     */
    private var containerView: DrawerContainerView? = null
    /**
     * Repositioned under the avatar menu item each time that item lays out, in
     * onCreateOptionsMenu.
     */
    private var notificationAlertView: NotificationAlertView? = null
    /**
     * Set when GuideSetupActivity is started, so later GuideSetupEvents reaching this instance
     * start no second copy.
     */
    private var privacyDialogShowing = false
    /**
     * Created in onCreate only after the guide passes validation, then used for the pause flag and
     * the back-button warning timeout.
     */
    private var handler: Handler? = null
    /**
     * True from the first standalone back press until backButtonWarningRunnable runs,
     * BACK_BUTTON_WARNING_DURATION later; a second press inside that window finishes.
     */
    private var backButtonWarningShown: Boolean = false
    private var termsAndPrivacyView: TermsAndPrivacyView? = null

    /**
     * Mirrors LoadingEvent.isLoading; while true, both the back button and the toolbar home item
     * are swallowed.
     */
    var shouldBlockBackPressed = false

    /**
     * Checked against the current space on each resume, for users who are logged in or are not in
     * a gated SSO space.
     */
    private val spaceUpdater = SpaceUpdater(
        RetrofitProvider.newBuilderApi(SpacesApi::class.java),
        CurrentGuideUpdateListener(this),
        DebugLogger()
    )

    /**
     * Closes the double-press window that onBackPressedStandalone opens.
     */
    private val backButtonWarningRunnable =  Runnable { backButtonWarningShown = false }

    private lateinit var viewModel: ContainerViewModel

    override val signInText: String
        get() {
            // The default text names the app; enterprise and standalone builds switch to the
            // guide's name when it is not empty.
            val applicationName = Build.getAppNameInSentence(this)
            var signInText = resources.getString(R.string.NETWORK_WITH_OTHERS_ON, applicationName)
            // The guide is looked up among downloaded guides by the Long guideId narrowed to Int.
            val guide = GuideSet.get().getDownloadedWithId(guideId.toInt())
            val guideName = guide.name

            if ((Build.isEnterprise(this) || Build.isStandalone(this)) && !TextUtils.isEmpty(guideName)) {
                signInText = getString(R.string.NETWORK_WITH_OTHERS_AT, guideName)
            }

            return signInText
        }

    override fun onBackPressed() {
        // Consumers are tried in order and the first that returns true ends handling: the loading
        // block, then dismissing the shared snackbar, then a BackEnabledFragment, then
        // activityObservable.
        if (shouldBlockBackPressed || shouldDismissSnackbar() || fragmentShouldRespond() || activityObservable.onBackPressed()) {
            return
        }

        if (Build.isStandalone(this)) {
            onBackPressedStandalone()
        } else {
            onBackPressedMultiGuide()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Intent extras win over saved state when they carry a guide; see locateGuideParams.
        val guideParams = locateGuideParams(savedInstanceState, intent)
        val guide = guideParams.guide

        val guideValid = isGuideValid(guide)

        if (guideValid) {
            // Space and theme are set before super.onCreate so the base class and the layout below
            // are created under the space's theme.
            setSpace(guideParams.spaceUid, guide!!)
            AppStateUtil.onGuideOpen(this, guide)
        }

        // super.onCreate runs even for an invalid guide, which has already called finish in
        // isGuideValid.
        super.onCreate(savedInstanceState)

        if (!guideValid) {
            // The activity is already finishing when the guide is invalid
            return
        }

        viewModel = ViewModelProvider(this).get(ContainerViewModel::class.java)
        // The guide was already checked non-null by isGuideValid, so the !! holds here.
        viewModel.setGuide(guide!!)

        setContentView(R.layout.activity_container)

        handler = Handler()

        containerView = findViewById(R.id.folder)

        // The toolbar id comes from the chat module's R; a layout without it simply keeps no
        // support action bar.
        val toolbar = findViewById<Toolbar>(com.sydato.chat.R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
        }

        notificationAlertView = findViewById(R.id.alertInGuideView)

        termsAndPrivacyView = findViewById(R.id.termsAndPrivacyView)

        // If standalone app, show terms and conditions/privacy policy
        if (Build.isStandalone(applicationContext)) {
            // Standalone builds show the terms and privacy view on every creation; what it shows
            // then is up to TermsAndPrivacyView.
            termsAndPrivacyView?.showTermsAndPrivacyView()
        }

        // The privacy prompt is posted first, then a forced update check starts; the update result
        // arrives through the listener registered in forceUpdate.
        handleIntent()

        forceUpdate()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only login-enabled builds inflate the avatar menu; the method returns true either way,
        // so the menu is still displayed, and is empty otherwise.
        if (Build.isLoginEnabled(applicationContext)) {
            menuInflater.inflate(R.menu.avatar_menu, menu)
            val menuItemView = menu.findItem(R.id.avatarMenu).actionView!!.findViewById<View>(R.id.currentUserAvatarView)
            // The alert badge is anchored to the avatar's right edge. Its horizontal margin is the
            // gap between the avatar's content edge and the screen's right edge, turned into dp,
            // minus 4. Example: screen 1080 px, leftX 900, width 120, paddingRight 20 gives 1080 -
            // (900 + 120 - 20) = 80 px before conversion.
            menuItemView.addOnLayoutChangeListener { view: View, _, _, right: Int, _, _, _, _, _ ->
                val avatarViewAnchorInfo = AnchorViewInfo(
                    AnchorViewInfo.ALIGNMENT.END,
                    right,
                    resources.getDimensionPixelSize(R.dimen.alert_badge_margin_top),
                    DimensionUtil.dpToPx(view.context.applicationContext, 16f),
                    DimensionUtil.dpToPx(view.context.applicationContext, 34f)
                )
                notificationAlertView!!.setAnchorViewInfo(avatarViewAnchorInfo)
                val coords: IntArray = DisplayUtil.getAbsoluteViewCoords(view)
                val leftX: Int = coords[0]
                val avatarLeftOffsetFromScreenRight = DisplayUtil.getDisplay(applicationContext).width - (leftX + view.width - view.paddingRight)
                notificationAlertView!!.setHorizontalMarginDp(
                    DimensionUtil.pxToDp(
                        applicationContext,
                        avatarLeftOffsetFromScreenRight
                    ) - 4
                )
                notificationAlertView!!.refresh(false)
            }
        }

        return true
    }

    /**
     * Sticky, so a loading state posted while paused is delivered as soon as onResume registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: LoadingEvent) {
        shouldBlockBackPressed = event.isLoading
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // setIntent is needed so handleIntent reads the new extras, such as
        // KEY_PROMPT_PRIVACY_CONSENT, rather than the intent that first created the activity.
        setIntent(intent)
        handleIntent()
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        // Every toolbar item first dismisses any shared snackbar, but its return value is ignored,
        // so the item still proceeds.
        shouldDismissSnackbar()

        if (item.itemId == android.R.id.home && shouldBlockBackPressed) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // justPaused is a companion field, so it stays readable from other classes for 1000 ms
        // after any pause.
        justPaused = true

        handler!!.postDelayed({ justPaused = false }, 1000)

        // Pairs with the register at the start of onResume, so events are received only while this
        // activity is resumed.
        EventBus.getDefault().unregister(this)

        containerView!!.removePermissionListener()
    }

    override fun onResume() {
        // Registering before super.onResume delivers pending sticky events, for example
        // SpacesUpdatedEvent and GuideSetupEvent, immediately.
        EventBus.getDefault().register(this)

        val spaceManager = SpacesManager.get()
        // A gated SSO space with no logged-in user closes the guide instead of checking for space
        // updates.
        if (BaseSessionState.getInstance().isUserLoggedIn || !isSSOSpace) {
            spaceUpdater.checkForUpdate(spaceManager.getCurrentSpace())
        } else {
            finish()
        }

        super.onResume()

        if (containerView != null) {
            containerView!!.addPermissionListener(productIdentifier)
        }

        // Return from background runs the forced check with the GuideUpdateActivity listener and
        // clears the flag; otherwise a plain update check runs.
        if (GuidebookApplication.wasInBackground) {
            forceUpdate()
            GuidebookApplication.wasInBackground = false
        } else {
            UpdateManager.getInstance().checkForUpdate(guide, spaceUid)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: SpacesUpdatedEvent?) {
        // Only standalone builds restart on a space update, then take the new current space's
        // theme. The sticky event is removed first, so the recreated activity's register in
        // onResume does not deliver it again and restart once more.
        if (Build.isStandalone(this)) {
            EventBus.getDefault().removeStickyEvent(event)
            restart()
            // The theme applied here is that of the space current after the update.
            ThemeManager.setCurrentTheme(SpacesManager.get().currentSpace.theme as AppTheme)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: GuideSetupEvent) {
        // The sticky event is removed before the guard, so it is handled once even when dropped.
        EventBus.getDefault().removeStickyEvent(event)
        if (privacyDialogShowing) {
            return
        }

        privacyDialogShowing = true
        GuideSetupActivity.start(
            activity = this,
            guideId = guideId,
            attendeeId = event.attendeeId,
            accountId = event.accountId
        )
    }

    /** The attendee record fetched when the guide opened may now allow the privacy prompt. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AttendeeDataUpdatedEvent) {
        handleIntent()
    }

    /**
     * Only the first BackEnabledFragment in the manager's list is asked, and its answer is
     * returned whether true or false; later fragments are never consulted.
     */
    private fun fragmentShouldRespond(): Boolean {
        for (fragment in getSupportFragmentManager().fragments) {
            if (fragment != null) {
                if (fragment is BackEnabledFragment) {
                    return fragment.onBackPressed()
                }
            }
        }

        return false
    }

    private fun handleIntent() {
        val registerUserManager = RegisterUserManager.get()
        // Runs on creation, on each new intent and on each attendee data update.
        val shouldRegister = registerUserManager.shouldRegisterUser(guide)

        // Do not display the privacy consent banner if the user will be registered
        if (!shouldRegister) {
            val promptPrivacyConsent = intent.getBooleanExtra(KEY_PROMPT_PRIVACY_CONSENT, false)

            if (promptPrivacyConsent) {
                // Show the banner only if the attendeeId and the accountId are set
                if (registerUserManager.attendeeId != -1L && registerUserManager.accountId != -1L) {
                    GuideSetupEvent(
                        registerUserManager.attendeeId,
                        registerUserManager.accountId!!.toLong()
                    ).postSticky()
                }

            }
        }
    }

    private val isSSOSpace: Boolean
        get() = SpacesManager.get().getCurrentSpace().isGatedSsoSpace()

    private fun forceUpdate() {
        // The listener unregisters itself on either outcome, so each forceUpdate call yields at
        // most one GuideUpdateActivity launch from that listener.
        val updateManagerListener: UpdateManager.UpdateManagerListener = object : UpdateManager.UpdateManagerListener {
            override fun onNoAvailableUpdate() {
                UpdateManager.getInstance().unregisterListener(guideId, this)
            }

            override fun onUpdateAvailable(pendingUpdate: PendingUpdate) {
                GuideUpdateActivity.startForResult(this@ContainerActivity, GuideParams(guideId))
                UpdateManager.getInstance().unregisterListener(guideId, this)
            }
        }

        // The listener is registered before the check starts, so it receives the outcome of this
        // forced check.
        UpdateManager.getInstance().registerListener(guideId, updateManagerListener)
        UpdateManager.getInstance().checkForUpdate(guide, spaceUid, true)
    }

    private fun locateGuideParams(savedInstanceState: Bundle?, intent: Intent?): GuideParams {
        if (intent != null &&
            intent.getExtras() != null &&
            GuideParams.containsGuide(intent.getExtras())
        ) {
            return GuideParams(intent.getExtras())
        } else {
            // Used when the intent carries no guide, including the case where both the intent has
            // none and savedInstanceState is null.
            return GuideParams(savedInstanceState)
        }
    }

    /**
     * On a null guide or a corrupted database, the method logs the failure, shows the
     * launch-failure toast, calls finish and returns false; the corrupted case first sends a debug
     * report and runs resolveCorruption.
     */
    private fun isGuideValid(guide: Guide?): Boolean {
        if (guide == null) {
            CrashLogger.setString("GUIDE_NULL", guideId.toString())
            CrashLogger.logException(NullPointerException())

            ToastUtil.showToastBottom(this, R.string.GUIDE_LAUNCH_FAIL)

            finish()

            return false
        }

        val guideDatabase = guide.getDatabase(this)
        val database = guideDatabase.getSession().getDatabase()

        val databaseErrorHandler = GuideDatabaseErrorHandler.newInstance(
            BaseGuidebookApplication.INSTANCE,
            EventAlertAlarm::class.java
        )

        if (databaseErrorHandler.isCorrupted(database)) {
            CrashlyticsUtil.sendDatabaseDebugReportForEvent(database, SQLiteDatabaseCorruptException(), guideId, 0L)
            databaseErrorHandler.resolveCorruption(database)

            ToastUtil.showToastBottom(this, R.string.GUIDE_LAUNCH_FAIL)
            finish()

            return false
        }

        return true
    }

    private fun onBackPressedMultiGuide() {
        // Finishes first, then asks AppReviewRequestManager whether to show the review dialog.
        finish()
        // Back on the home screen from a guide, the app asks for a review.
        if (AppReviewRequestManager.get().shouldShowPrompt()) {
            AppReviewDialog.start(this)
        }
    }

    private fun onBackPressedStandalone() {
        if (backButtonWarningShown) {
            finish()
        } else {
            Toast.makeText(
                this,
                R.string.PRESS_BACK_AGAIN_TO_EXIT,
                Toast.LENGTH_SHORT
            ).show()

            // With the 1000 ms window, presses at 0 ms and 500 ms exit. Presses at 0 ms and 1200
            // ms show the toast twice, because the runnable cleared the flag at 1000 ms.
            handler!!.postDelayed(backButtonWarningRunnable, BACK_BUTTON_WARNING_DURATION)

            backButtonWarningShown = true
        }
    }

    private fun setSpace(spaceUid: String?, guide: Guide) {
        if (intent != null) {
            // An explicit spaceUid is looked up directly; otherwise SpaceResolver picks a space
            // for the guide's productIdentifier, and a null result throws.
            val space: Space? = if (spaceUid != null) {
                SpacesManager.get().getSpace(spaceUid)
            } else {
                SpaceResolver(SpacesManager.get())
                    .resolveOptimalSpace(this, guide.productIdentifier)
                    ?: throw RuntimeException("Space doesn't exist!")
            }

            val currentSpaceId = SpacesManager.get().getCurrentSpace().uid
            // The current space changes only when it differs, but the current space's theme is
            // applied in both cases.
            if (currentSpaceId != space!!.uid) {
                SpacesManager.get().setCurrentSpace(space.uid)
            }

            applyTheme(
                SpacesManager.get().getCurrentSpace().theme as AppTheme
            )
        }
    }

    private fun shouldDismissSnackbar(): Boolean {
        // snackbar is a companion field, so a snackbar set anywhere is dismissed and cleared here,
        // and the dismissal counts as handling back.
        if (snackbar != null) {
            snackbar!!.dismiss()
            snackbar = null
            return true
        }
        return false
    }

    override fun finish() {
        // Every finish goes through here, including the invalid-guide and SSO paths, so
        // SpaceLaunchUtil decides with the current space uid and the deep-link flag.
        SpaceLaunchUtil.launchSpaceIfNeeded(
            this,
            SpacesManager.get().getCurrentSpace().uid,
            isLaunchedFromDeepLink
        )
        super.finish()
    }

    companion object {
        private const val BACK_BUTTON_WARNING_DURATION = 1000L
        @JvmField
        var snackbar: Snackbar? = null
        var justPaused = false

        const val KEY_PROMPT_PRIVACY_CONSENT = "promptPrivacyConsent"

        @JvmStatic
        fun makeIntent(
            context: Context?,
            guideParams: GuideParams
        ): Intent {
            val intent = Intent(context, ContainerActivity::class.java)
            // With CLEAR_TOP and SINGLE_TOP, an existing instance of this activity is reused:
            // activities above it are cleared and onNewIntent receives the new extras.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            guideParams.setAsExtras(intent)
            return intent
        }

        @JvmStatic
        fun makePrivacyPromptIntent(context: Context?, guideParams: GuideParams): Intent {
            val intent = makeIntent(context, guideParams)
            intent.putExtra(KEY_PROMPT_PRIVACY_CONSENT, true)
            return intent
        }

        fun start(activity: Activity, guideId: Long) {
            // The guide is opened in whichever space is current; guideId is narrowed to Int for
            // GuideParams.
            activity.startActivity(
                makeIntent(activity, GuideParams(SpacesManager.get().currentSpace.uid, guideId.toInt()))
            )
        }

        /**
         * Builds the same flags and extras as makeIntent(Context, GuideParams), taking the current
         * space's uid and the guideId narrowed to Int.
         */
        fun makeIntent(context: Context?, guideId: Long): Intent {
            val intent = Intent(context, ContainerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            GuideParams(SpacesManager.get().currentSpace.uid, guideId.toInt()).setAsExtras(intent)
            return intent
        }
    }
}

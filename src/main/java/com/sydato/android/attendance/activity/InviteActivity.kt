/*
 * Base screen for an invitation to a guide; subclasses supply the guide, its guide set and the
 * download extras. It hosts an InviteOnlyContainerView and acts as its listener. Once the invited
 * user is signed in, it routes to the downloaded guide, to a details fetch, or to a download.
 * Event-bus subscriptions are active only between onResume and onPause, and because both events
 * are sticky, ones posted earlier arrive on registration. A manual login returns through
 * onActivityResult and opens the guide link.
 */
package com.sydato.android.attendance.activity

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle

import com.sydato.android.R
import com.sydato.android.app.activity.guide.container.ContainerActivity
import com.sydato.android.attendance.event.MagicLinkInvalidEvent
import com.sydato.android.attendance.ui.InviteOnlyContainerView
import com.sydato.android.attendance.ui.InviteView
import com.sydato.android.home.guide_download.DownloadExtras
import com.sydato.android.home.guide_download.DownloadGuideActivity
import com.sydato.android.home.guide_download.FetchGuideDetailsActivity
import com.sydato.android.registration.LoginActivity
import com.sydato.module_common.GuideParams
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.guideset.GuideSet
import com.sydato.persistence.home.HomeGuide
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.util.SpaceLaunchUtil
import com.sydato.util.eventbus.CurrentUserUpdatedEvent
import com.sydato.util.router.UriLauncher

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A activity to be shown when a user is being invited to a particular guide
 */
abstract class InviteActivity: ObservableActivity(), InviteOnlyContainerView.Listener {

    protected lateinit var view: InviteOnlyContainerView

    /**
     * Tags the login started by startManualLogin, so onActivityResult reacts only to that result.
     */
    private val loginRequestCodeMagicLink: Int = 17

    abstract fun getGuideSet(): GuideSet
    abstract fun getGuide(): HomeGuide
    abstract fun getDownloadExtras(): DownloadExtras

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful login from this screen opens the guide link. Any other result leaves
        // the invite screen up.
        if (RESULT_OK == resultCode && requestCode == loginRequestCodeMagicLink) {
            UriLauncher.launch("gb://guide/" + getGuide().getId(), this)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override
    fun onBackPressed() {
        val currentSpaceUid = SpacesManager.get().currentSpace.uid
        // Before the default back handling, the current space is launched if needed, passing on
        // whether this screen came from a deep link.
        SpaceLaunchUtil.launchSpaceIfNeeded(this, currentSpaceUid, isLaunchedFromDeepLink())
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.guide_invite_container)
        // Only a sign-in from now on closes the gate, not the event an earlier one left behind.
        EventBus.getDefault().removeStickyEvent(CurrentUserUpdatedEvent::class.java)

        view = findViewById(R.id.root)
        view!!.setListener(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: MagicLinkInvalidEvent) {
        view!!.showSnackbar(R.string.MAGIC_LINK_TOKEN_INVALID)
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onInvitedUserAuthed() {

        val localId = getGuide().id
        // Matches the guide by its local id in the guide set. A match means the guide is already
        // downloaded and can be opened directly.
        val downloaded = getGuideSet().getDownloadedWithId(localId)

        val intent: Intent
        if (downloaded != null) {
            val spaces = getGuide().getSpaces()
            if (!spaces.isNullOrEmpty()) {
                // When the guide has spaces, it opens within the first listed space. Otherwise it
                // opens by id alone.
                val spaceUid = spaces!!.first().uid
                intent = ContainerActivity.makeIntent(this, GuideParams(spaceUid, localId))
            } else {
                intent = ContainerActivity.makeIntent(this, localId.toLong())
            }

            intent.putExtra("LaunchedFromDeepLink", isLaunchedFromDeepLink())
            startActivity(intent)
        } else {
            val identifier = getGuide().getProductIdentifier()

            // With no product identifier, the guide's details are fetched first. With one, the
            // space is launched if needed and the download starts directly.
            if (identifier.isNullOrEmpty()) {
                intent =
                    FetchGuideDetailsActivity.makeIntent(this, getGuide().id, getDownloadExtras())
                intent.putExtra("LaunchedFromDeepLink", isLaunchedFromDeepLink())
            } else {
                val currentSpaceUid = SpacesManager.get().currentSpace.uid
                SpaceLaunchUtil.launchSpaceIfNeeded(this, currentSpaceUid, isLaunchedFromDeepLink())
                intent = DownloadGuideActivity.makeIntent(this, getGuide(), getDownloadExtras())
            }

            startActivity(intent)
        }

        // This runs on every path, so the invite screen never stays under the screen it started.
        finish()
    }

    override
    fun onPause() {
        // This undoes the registration in onResume so the two stay balanced across pause/resume
        // cycles.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override
    fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        view.focusEmailField()
    }

    override
    fun onResume() {
        super.onResume()
        // Registering first means any pending sticky events are delivered before the user check
        // runs.
        EventBus.getDefault().register(this)
        view!!.verifyUser()
    }

    override
    fun startManualLogin(email: String) {
        LoginActivity.startForResultWithEmail(this, loginRequestCodeMagicLink, email)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: CurrentUserUpdatedEvent) {
        // An update that leaves no current user is kept sticky and closes nothing. It is delivered
        // again at the next registration.
        if (GlobalsUtil.CURRENT_USER != null) {
            finish()
            EventBus.getDefault().removeStickyEvent(event)
        }
    }

    protected fun setInviteView(inviteView: InviteView, spaceUid: String) {
        view!!.setInviteView(inviteView, spaceUid, getGuide())
    }
}

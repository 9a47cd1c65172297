/*
 * Checks a sign-in token passed in the launch intent, through ValidateMagicLinkPresenter, and acts
 * on the result. An invalid token closes the screen, posts a sticky MagicLinkInvalidEvent and
 * opens the matching guide in its space. A valid token either signs the user in right away or, if
 * a password change is required, first goes through terms agreement and account completion. The
 * link returned with a valid token is opened once sign-in is done, by onTokenValid or later by
 * onActivityResult.
 */
package com.sydato.android.attendance.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import com.sydato.analytics.DefaultMetrics
import com.sydato.android.R
import com.sydato.android.attendance.event.MagicLinkInvalidEvent
import com.sydato.android.attendance.model.ValidateMagicLinkTokenResponse
import com.sydato.android.attendance.presenter.ValidateMagicLinkPresenter
import com.sydato.android.attendance.util.AttendanceApi
import com.sydato.android.registration.SignUpMetrics
import com.sydato.android.registration.TermsAgreementActivity
import com.sydato.android.registration.create_user.CompleteCreateUserActivity
import com.sydato.android.util.AppStateUtil
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.util.router.UriLauncher

class ValidateMagicLinkTokenActivity : GuidebookActivity(), ValidateMagicLinkPresenter.Listener {
    /**
     * Stays null until a valid token arrives. It is kept so the link can still be opened after the
     * terms flow returns.
     */
    private var gbUrl: String? = null

    private val signUpMetrics = SignUpMetrics(DefaultMetrics())

    lateinit var presenter: ValidateMagicLinkPresenter
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The only result requested here is from the terms flow. The link opens only on success,
        // and the screen closes either way.
        if (RESULT_OK == resultCode) {
            launchGbUrlIfNeeded(gbUrl)
        }
        super.onActivityResult(requestCode, resultCode, data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_validate_token)

        val token = intent.extras?.getString(TOKEN_EXTRA_KEY)
        val api = RetrofitProvider.newBuilderApi(AttendanceApi::class.java)
        presenter = ValidateMagicLinkPresenter(api, this)

        // With no token extra, nothing is validated and the screen stays as laid out.
        if (token != null) {
            presenter!!.validateToken(token)
        }
    }

    override
    fun onTokenFailureUnknown() {
        // The screen is not closed, so the user stays on it with the progress hidden.
        setProgressBarVisible(false)
    }

    override
    fun onTokenInvalid(guideId: Int, spaceUid: String) {
        setProgressBarVisible(false)
        finish()
        MagicLinkInvalidEvent().postSticky()
        UriLauncher.launchFromDeepLink("gb://space/" + spaceUid + "/guide/" + guideId, this)
    }

    override fun onTokenValid(userData: ValidateMagicLinkTokenResponse) {
        setProgressBarVisible(false)
        gbUrl = userData.gbUrl

        signUpMetrics.onMagicLinkUsed(userData.user.id, userData.user.legacyUserId, userData.gbUrl)

        // Account completion is wrapped in the terms-agreement step, started for result with
        // request code 30. Sign-in then happens in that flow, and the link waits for
        // onActivityResult.
        if (userData.user.isChangePasswordRequired()) {
            val intent = CompleteCreateUserActivity.makeIntentInvite(
                this,
                userData.user,
                userData.jwt
            )
            intent.putExtra(
                "LaunchedFromDeepLink",
                isLaunchedFromDeepLink()
            )
            TermsAgreementActivity.startForResult(
                this,
                intent,
                30,
                SignUpMetrics.SignUpFlow.INVITE
            )
        } else {
            // The user is signed in with the returned JWT before the link is opened.
            AppStateUtil.onUserSignedIn(userData.jwt, userData.user, this)
            signUpMetrics.onUserLoggedIn(SignUpMetrics.SignUpFlow.INVITE)
            launchGbUrlIfNeeded(gbUrl)
            finish()
        }
    }

    private fun launchGbUrlIfNeeded(gbUrl: String?) {
        if (!gbUrl.isNullOrEmpty()) {
            UriLauncher.launchFromDeepLink(gbUrl, this)
        }
    }

    private fun setProgressBarVisible(isVisible: Boolean) {
        findViewById<ProgressBar>(R.id.progress).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    companion object {
        private const val TOKEN_EXTRA_KEY = "token"

        @JvmStatic
        fun makeIntent(context: Context, token: String?): Intent {
            val intent = Intent(context, ValidateMagicLinkTokenActivity::class.java)
            intent.putExtra(TOKEN_EXTRA_KEY, token)

            return intent
        }
    }
}

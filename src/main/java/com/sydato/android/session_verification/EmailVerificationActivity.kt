/*
 * Lets a guide find a session attendee by email. The submit button is enabled only while the typed
 * text passes AccountUtil.validateEmail. Taps and the keyboard's Done key both go through
 * submitEmail to a SessionVerificationPresenter built in onCreate. The presenter drives the screen
 * back through the EmailUseCase.View callbacks: loading state, input locking, errors and scrim
 * alpha. It also controls the two verification cards, which start pushed down by their own height.
 * While the activity is resumed it listens for the GUIDE_VERIFY_ATTENDEE permission and leaves the
 * screen when that permission is revoked.
 */
package com.sydato.android.session_verification

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.sydato.android.R
import com.sydato.android.admin.PermissionedGuideActivity
import com.sydato.android.session_verification.presenter.AttendanceVerificationMetricsImpl
import com.sydato.android.session_verification.presenter.EmailUseCase
import com.sydato.android.session_verification.presenter.SessionVerificationPresenter
import com.sydato.android.session_verification.util.GuidePermissionRevokedDialogBuilder
import com.sydato.android.session_verification.util.SessionAttendanceApi
import com.sydato.android.util.AccountUtil
import com.sydato.android.util.onImeAction
import com.sydato.models.GBPermission
import com.sydato.permissions.PermissionManager
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.util.KeyboardUtil
import com.sydato.util.ActivityUtil
import com.sydato.util.view.afterLayout
import kotlinx.android.synthetic.main.activity_email_verification.*

class EmailVerificationActivity : PermissionedGuideActivity(), EmailUseCase.View, PermissionManager.PermissionListener {

    // Assigned in onCreate. The click and IME listeners read it only when they fire, which comes
    // after onCreate has returned.
    private lateinit var presenter: SessionVerificationPresenter;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_verification)

        // The session comes from the launching intent's extras under the "sessionId" key and is
        // passed on to the presenter.
        val sessionId = ActivityUtil.getLong("sessionId", intent.extras)

        // The same feedback object serves as both the success and the error feedback for the
        // presenter.
        SilentFeedback().let { silentFeedback ->
            addRecordAction.setOnClickListener {
                submitEmail()
            }

            userEmail.onImeAction(EditorInfo.IME_ACTION_DONE) {
                submitEmail()
            }

            // The field starts empty, so the button starts disabled and dimmed to INACTIVE_ALPHA
            // until the text watcher sees a valid address.
            addRecordAction.isEnabled = false
            addRecordAction.alpha = INACTIVE_ALPHA

            userEmail.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // Runs on every edit, so typing, deleting or pasting flips the button between
                // enabled at full alpha and disabled at 0.7 as validity changes.
                override fun onTextChanged(cs: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    if (validateEmail()) {
                        addRecordAction.alpha = ACTIVE_ALPHA
                        addRecordAction.isEnabled = true
                    } else {
                        addRecordAction.alpha = INACTIVE_ALPHA
                        addRecordAction.isEnabled = false
                    }
                }
            })

            // The activity is the use case's view, and one SilentFeedback serves as both the
            // success and the error feedback.
            presenter = SessionVerificationPresenter(
                    useCase = EmailUseCase(this@EmailVerificationActivity),
                    spaceId = spaceUid,
                    productId = productIdentifier,
                    sessionId = sessionId,
                    attendanceApi = RetrofitProvider.newBuilderApi(SessionAttendanceApi::class.java),
                    successFeedback = silentFeedback,
                    errorFeedback = silentFeedback,
                    metrics = AttendanceVerificationMetricsImpl())

            presenter.setAutomaticVerificationCard(automaticVerificationCard)
            presenter.setManualVerificationCard(manualVerificationCard)

            // Start both cards hidden below their own height
            automaticVerificationCard.afterLayout {
                // Height is only known after layout, so the offset is set then. A 200 px card with
                // a 16 px margin starts 216 px lower.
                automaticVerificationCard.translationY = automaticVerificationCard.heightWithMargin
            }

            manualVerificationCard.afterLayout {
                manualVerificationCard.translationY = manualVerificationCard.getHeightWithMargin()
            }

            automaticVerificationCard.visibilityListener = presenter.automaticVerificationCardVisibilityListener
            manualVerificationCard.setVisibilityListener(presenter.manualVerificationCardVisibilityListener)
            manualVerificationCard.setActionListener(presenter)
        }
    }

    // Validates again because the IME Done action reaches this even while the button is disabled.
    // Invalid input gets a short snackbar instead of a request.
    private fun submitEmail() {
        if (validateEmail()) {
            KeyboardUtil.hideKeyboard(this)
            presenter.onEmailSubmitted(userEmail.text.toString())
        } else {
            Snackbar.make(activityEmailVerification, R.string.ENTER_VALID_EMAIL, BaseTransientBottomBar.LENGTH_SHORT).show()
        }
    }

    private fun validateEmail(): Boolean {
        return AccountUtil.validateEmail(userEmail.text.toString())
    }

    override fun clearEmail() {
        userEmail.setText(null)
    }

    override fun startLoading() {
        addRecordAction.setLoading(true, true)
    }

    override fun stopLoading() {
        addRecordAction.setLoading(false, true)
    }

    // Locks both the button and the field while a request is in flight, so the email can't be
    // changed or resent.
    override fun blockNewRequests() {
        addRecordAction.isEnabled = false
        userEmail.isEnabled = false
    }

    override fun allowNewRequests() {
        addRecordAction.isEnabled = true
        userEmail.isEnabled = true
    }

    override fun onUnknownError() {
        Snackbar.make(activityEmailVerification, R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN, BaseTransientBottomBar.LENGTH_SHORT).show()
    }

    override fun onUserDoesNotExist() {
        Snackbar.make(activityEmailVerification, R.string.NO_ATTENDEE_FOUND_WITH_THIS_EMAIL, BaseTransientBottomBar.LENGTH_LONG).show()
    }

    // Only exactly 0 hides the scrim. Any other value, even 0.01, keeps it visible at that alpha,
    // and a GONE scrim takes no touches.
    override fun setScrimAlpha(alpha: Float) {
        scrim.alpha = alpha
        if (alpha == 0.0f) {
            scrim.visibility = View.GONE
        } else {
            scrim.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Only revocation of GUIDE_VERIFY_ATTENDEE matters. Other permissions, and grants, are
    // ignored.
    override fun onPermissionChanged(permission: GBPermission, allowed: Boolean) {
        if (permission != GBPermission.GUIDE_VERIFY_ATTENDEE) {
            return
        }
        if (!allowed) {
            // When show() returns false no dialog appeared, so the activity finishes right away.
            // Otherwise the dialog's callback calls finish().
            if (!GuidePermissionRevokedDialogBuilder(activity = this, guide = guide) { finish() }.show()) {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered here and removed in onPause, so permission changes are handled only while the
        // screen is in the foreground.
        PermissionManager.getInstance().addPermissionListener(this, productIdentifier, GBPermission.GUIDE_VERIFY_ATTENDEE)
    }

    override fun onPause() {
        super.onPause()
        PermissionManager.getInstance().removePermissionListener(this)
    }

    companion object {
        /**
         * Button alpha while disabled. ACTIVE_ALPHA restores full opacity.
         */
        private const val INACTIVE_ALPHA = 0.7f
        private const val ACTIVE_ALPHA = 1f
    }

}

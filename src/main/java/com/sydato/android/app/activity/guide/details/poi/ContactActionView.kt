/*
 * Shows a contact button on a place's details screen only when the place has a contact email. A
 * tap sends signed-out users to a dialog that offers sign-up and carries the web view intent
 * along. For signed-in users it first sends an email verification request, and the response code
 * decides between opening the contact page, warning that the email is unverified, or showing an
 * error toast.
 */
package com.sydato.android.app.activity.guide.details.poi

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog

import com.sydato.android.R
import com.sydato.android.privacy.AuthenticatedWebViewActivity
import com.sydato.android.registration.SignUpForkActivity
import com.sydato.android.rest.api.AccountApi
import com.sydato.persistence.BaseSessionState
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.Settings
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.ComponentButton
import com.sydato.util.ToastUtil

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactActionView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    /**
     * Re-evaluated on every read; false when the context is not a PoiDetailsContext, the place is
     * missing, or its email is null or empty.
     */
    private val hasContactEmail: Boolean get() = !(context as? PoiDetailsContext)?.poi?.contactEmail.isNullOrEmpty()
    /**
     * Built fresh on each read from the API host plus the guide short name and item id as query
     * parameters, e.g. host +
     * "/sponsor-to-attendee-webview/?guideShortName=abc&customListItemId=42".
     */
    private val url: String get() = Settings.getAPIHost(context) + "/sponsor-to-attendee-webview/?guideShortName=" + (context as? PoiDetailsContext)?.guide?.shortName + "&customListItemId=" + (context as? PoiDetailsContext)?.id

    private fun showContactAction() {
        // The intent is built before the login check so that the same one can be either passed to
        // the sign-up flow or started directly.
        val webViewIntent = AuthenticatedWebViewActivity.createIntent(context, url, context.resources.getString(R.string.CONTACT))
        if (GlobalsUtil.CURRENT_USER == null) {
            showLoginRequiredDialog(webViewIntent)
        } else {
            RetrofitProvider.newBuilderApi(AccountApi::class.java).sendEmailVerification(BaseSessionState.getInstance().data).enqueue(object: Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    ToastUtil.showToastBottom(this@ContactActionView.context, R.string.UNKNOWN_ERROR)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // A 400 reply opens the contact page, a 200 reply shows the unverified-email
                    // dialog, and any other code shows the generic error toast.
                    when (response.code()) {
                        400 -> context.startActivity(webViewIntent)
                        200 -> { showEmailNotVerifiedDialog() }
                        else -> ToastUtil.showToastBottom(this@ContactActionView.context, R.string.UNKNOWN_ERROR)
                    }
                }

            })

        }
    }

    private fun showEmailNotVerifiedDialog() {
        AlertDialog.Builder(context)
                .setTitle(R.string.EMAIL_VERIFY_TITLE)
                .setMessage(context.getString(R.string.EMAIL_VERIFY_MESSAGE, GlobalsUtil.CURRENT_USER?.email))
                .setPositiveButton(R.string.button_ok, {
                    dialog, which -> dialog.dismiss()
                })
                .setOnDismissListener {  }
                .show()
    }

    private fun showLoginRequiredDialog(webViewIntent: Intent) {
        AlertDialog.Builder(context)
                .setMessage(R.string.LOGIN_TO_CONTACT)
                .setPositiveButton(R.string.LOG_IN, { dialog, which ->
                    dialog.dismiss()
                    context.startActivity(SignUpForkActivity.getIntent(context, webViewIntent))
                })
                .setNegativeButton(R.string.CANCEL, { dialog, which -> dialog.dismiss() })
                .setOnDismissListener { }
                .show()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Visibility and the click listener are decided once, after inflation, from the email
        // present at that moment.
        val visibility = if (hasContactEmail) {
            findViewById<ComponentButton>(R.id.button).setOnClickListener {
                showContactAction()
            }
            View.VISIBLE
        } else {
            View.GONE
        }

        setVisibility(visibility)
    }

}

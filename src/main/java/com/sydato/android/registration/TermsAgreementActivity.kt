/*
 * Shows the terms agreement screen during sign-up and, once the user agrees, hands off to an
 * Intent the caller supplies. Callers go through start or startForResult, which pack the next
 * Intent, the sign-up flow property and, in result mode, a flag and request code into extras.
 * onCreate unpacks those extras and wires the TermsAgreementView back to this activity. In result
 * mode the next screen's result is relayed to the original caller before this activity finishes;
 * otherwise the next screen is started and this one finishes at once.
 */
package com.sydato.android.registration

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.app.ActivityCompat

import com.sydato.android.R
import com.sydato.module_common.activity.GuidebookActivity

class TermsAgreementActivity : GuidebookActivity(), TermsAgreementView.Listener {

    /**
     * Required extra: onCreate throws through !! if the launching Intent lacks it, so launch only
     * through the companion helpers.
     */
    private lateinit var nextIntent: Intent
    private lateinit var signUpFlow: SignUpMetrics.SignUpFlow
    private var startForResult: Boolean = false
    /**
     * Stays -1 outside result mode. In result mode it equals the code the caller used to launch
     * this activity, so the relayed result comes back under the caller's own code:
     * startForResult(..., 42, ...) launches both screens with 42.
     */
    private var nextRequestCode: Int = -1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the next screen's result is relayed. setResult followed by finish passes it
        // straight to whoever started this activity, with or without data.
        if (requestCode == nextRequestCode) {
            if (data != null) {
                setResult(resultCode, data)
            } else {
                setResult(resultCode)
            }
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAgreeClicked() {
        // In result mode this activity stays alive to receive the result in onActivityResult.
        // Otherwise it finishes, so back navigation skips the terms screen.
        if (startForResult) {
            startActivityForResult(nextIntent, nextRequestCode)
        } else {
            startActivity(nextIntent)
            finish()
        }
    }

    override fun onCloseClicked() {
        // The cancellation is set before back handling finishes the activity, so a result-mode
        // caller sees RESULT_CANCELED.
        if (startForResult) {
            setResult(Activity.RESULT_CANCELED)
        }

        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        nextIntent = intent.getParcelableExtra<Intent>(nextIntentKey)!!
        startForResult = intent.getBooleanExtra(startForResultKey, false)
        nextRequestCode = intent.getIntExtra(nextRequestCodeKey, -1)

        // Travels as a property string and is mapped back through fromProperty, mirroring what
        // makeIntent stores.
        val signUpFlowProperty = intent.getStringExtra(signUpFlowKey)!!
        signUpFlow = SignUpMetrics.SignUpFlow.fromProperty(signUpFlowProperty)

        setContentView(R.layout.activity_terms_agreement)

        this.findViewById<TermsAgreementView>(R.id.termsAgreementView).setOnAgreementListener(this)

        // Set the signUpFlow (we need to wait until the view is created)
        val termsAgreementView: TermsAgreementView = this.findViewById(R.id.termsAgreementView)
        termsAgreementView.signUpFlow = signUpFlow
    }

    companion object {
        private val nextIntentKey = "nextIntent"
        private val startForResultKey = "startForResult"
        private val nextRequestCodeKey = "nextRequestCode"
        private val signUpFlowKey = "signUpFlow"

        @JvmStatic
        fun start(context: Context, nextIntent: Intent, signUpFlow: SignUpMetrics.SignUpFlow) {
            context.startActivity(makeIntent(context, nextIntent, signUpFlow))
        }

        @JvmStatic
        fun startForResult(activity: Activity, nextIntent: Intent, requestCode: Int, signUpFlow: SignUpMetrics.SignUpFlow) {
            val intent = makeIntent(activity, nextIntent, signUpFlow)

            // These two extras switch onCreate into result mode. Plain start leaves them absent,
            // which reads back as false and -1.
            intent.putExtra(startForResultKey, true)
            intent.putExtra(nextRequestCodeKey, requestCode)

            ActivityCompat.startActivityForResult(activity, intent, requestCode, null)
        }

        @JvmStatic
        private fun makeIntent(context: Context, nextIntent: Intent, signUpFlow: SignUpMetrics.SignUpFlow): Intent {
            val intent = Intent(context, TermsAgreementActivity::class.java)

            intent.putExtra(nextIntentKey, nextIntent)
            intent.putExtra(signUpFlowKey, signUpFlow.property)

            return intent
        }
    }

}

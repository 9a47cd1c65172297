/*
 * Lays out two consent checkboxes, their document links, a close icon and an agree button, and
 * reports agree and close taps to a host Listener. The agree button is enabled only while both
 * boxes are checked, because every checkbox change runs refreshAgreeButton, which also fades the
 * button. The host must set signUpFlow before agree can be tapped, since the click records a
 * terms-accepted metric with it. Checkbox state survives recreation only if the host passes its
 * Bundle to onSaveInstanceState and later to onCreate.
 */
package com.sydato.android.registration

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sydato.analytics.DefaultMetrics
import com.sydato.android.R
import com.sydato.android.app.activity.WebViewActivity
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.DrawableUtil

class TermsAgreementView : LinearLayout, CompoundButton.OnCheckedChangeListener {

    interface Listener {
        fun onAgreeClicked()

        fun onCloseClicked()
    }

    /**
     * Because this is lateinit, reading it in the agree click before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var signUpFlow: SignUpMetrics.SignUpFlow

    private var onAgreementListener: Listener? = null
    private val tosCheckedKey = "tosChecked"
    private val privacyPolicyCheckedKey = "privacyPolicyChecked"
    private val signUpMetrics = SignUpMetrics(DefaultMetrics())

    /**
     * Only the inflation constructor exists, so all wiring happens in onFinishInflate once the
     * children are in place.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    private fun onPrivacyPolicyClicked() {
        val privacyPolicyUrl = getPrivacyPolicyUrl(context)
        WebViewActivity.start(context, privacyPolicyUrl, context.getString(R.string.PRIVACY_POLICY))
    }

    private fun onTermsOfServiceClicked() {
        val tosUrl = getTermsOfServiceUrl(context)
        WebViewActivity.start(context, tosUrl, context.getString(R.string.TERMS_OF_SERVICE))
    }

    private fun refreshAgreeButton() {
        // Uses the non-short-circuit and over both boxes. For example, terms checked with privacy
        // unchecked gives a disabled button.
        findViewById<ComponentButton>(R.id.agreeButton).isEnabled = findViewById<CheckBox>(R.id.tosCheckBox).isChecked and findViewById<CheckBox>(R.id.privacyPolicyCheckBox).isChecked

        // Cancelling first stops an earlier fade from finishing after this one on quick toggles.
        // The alpha then ends matching isEnabled: 1 when enabled, 0.7 when not, over 150 ms.
        findViewById<ComponentButton>(R.id.agreeButton).animate().cancel()
        findViewById<ComponentButton>(R.id.agreeButton).animate().alpha(if (findViewById<ComponentButton>(R.id.agreeButton).isEnabled) 1f else 0.7f).setDuration(150L).setInterpolator(AccelerateDecelerateInterpolator()).start()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        refreshAgreeButton()
    }

    fun onCreate(savedInstanceState: Bundle) {
        // Setting isChecked fires onCheckedChanged, because the listeners were attached in
        // onFinishInflate, so the agree button follows the restored state. Missing keys default to
        // unchecked.
        this.findViewById<CheckBox>(R.id.tosCheckBox).isChecked = savedInstanceState.getBoolean(tosCheckedKey, false)
        this.findViewById<CheckBox>(R.id.privacyPolicyCheckBox).isChecked = savedInstanceState.getBoolean(privacyPolicyCheckedKey, false)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val arrowCompoundDrawable = DrawableUtil.tint(context, R.drawable.ic_arrowforward_12, R.color.app_bgd_icon_primary)
        findViewById<TextView>(R.id.tosLink).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowCompoundDrawable, null)
        findViewById<TextView>(R.id.privacyPolicyLink).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowCompoundDrawable, null)

        findViewById<TextView>(R.id.tosLink).setOnClickListener { onTermsOfServiceClicked() }
        findViewById<TextView>(R.id.privacyPolicyLink).setOnClickListener { onPrivacyPolicyClicked() }

        val secondaryIconColor = AppThemeUtil.getColor(context, R.color.app_bgd_icon_secondary)
        val primaryIconColor = AppThemeUtil.getColor(context, R.color.app_bgd_icon_primary)

        // States are matched in order. Checked in either the platform attribute or the app
        // attribute gives the primary color, and unchecked gives the secondary color.
        val checkBoxColorState = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(R.attr.state_checked), intArrayOf(-android.R.attr.state_checked), intArrayOf(-R.attr.state_checked)),
            intArrayOf(primaryIconColor, primaryIconColor, secondaryIconColor, secondaryIconColor)
        )

        findViewById<CheckBox>(R.id.tosCheckBox).backgroundTintList = checkBoxColorState
        findViewById<CheckBox>(R.id.privacyPolicyCheckBox).backgroundTintList = checkBoxColorState

        findViewById<CheckBox>(R.id.tosCheckBox).setOnCheckedChangeListener(this)
        findViewById<CheckBox>(R.id.privacyPolicyCheckBox).setOnCheckedChangeListener(this)

        findViewById<ComponentButton>(R.id.agreeButton).setOnClickListener {
            // The listener is told first and the metric is sent after. With no listener set, the
            // metric is still sent.
            onAgreementListener?.onAgreeClicked()

            // Send the terms accepted event
            signUpMetrics.onTermsAccepted(signUpFlow)
        }
        findViewById<ImageView>(R.id.close).setOnClickListener { onAgreementListener?.onCloseClicked() }

        // Sets the initial look, which is disabled and dimmed unless both boxes are already
        // checked.
        refreshAgreeButton()
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(tosCheckedKey, findViewById<CheckBox>(R.id.tosCheckBox).isChecked)
        outState.putBoolean(privacyPolicyCheckedKey, findViewById<CheckBox>(R.id.privacyPolicyCheckBox).isChecked)
    }

    fun reset() {
        // Clearing the boxes triggers onCheckedChanged, which disables and dims the agree button.
        findViewById<CheckBox>(R.id.tosCheckBox).isChecked = false
        findViewById<CheckBox>(R.id.privacyPolicyCheckBox).isChecked = false
    }

    fun getOnAgreementListener(): Listener? {
        return onAgreementListener
    }

    fun setOnAgreementListener(l: Listener?) {
        onAgreementListener = l
    }

}

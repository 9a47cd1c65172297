/*
 * Builds a notice and an accept button in code, starts hidden, and keeps acceptance in private
 * preferences. showTermsAndPrivacyView reveals the banner only while the flag is unset; the button
 * sets it and hides the banner.
 */
package com.sydato.android.app.activity.terms_and_privacy

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sydato.android.R

/**
 * A banner asking the user to accept the app's terms and privacy policy; once accepted it does
 * not show again.
 */
class TermsAndPrivacyView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val preferences = context.getSharedPreferences("terms_and_privacy", Context.MODE_PRIVATE)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        visibility = GONE
        addView(TextView(context).apply { setText(R.string.TERMS_AND_PRIVACY_NOTICE) })
        addView(Button(context).apply {
            setText(R.string.ACCEPT)
            setOnClickListener {
                // apply updates the preferences in memory at once and writes to disk in the
                // background.
                preferences.edit().putBoolean(ACCEPTED_KEY, true).apply()
                // Qualified because inside Button.apply a bare visibility would be the button's.
                this@TermsAndPrivacyView.visibility = GONE
            }
        })
    }

    fun showTermsAndPrivacyView() {
        visibility = if (preferences.getBoolean(ACCEPTED_KEY, false)) GONE else VISIBLE
    }

    companion object {
        private const val ACCEPTED_KEY = "accepted"
    }
}

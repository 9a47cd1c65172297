/*
 * The holding screen must call setListener, then reveal the form with setUserLoggedOut or
 * setUserNotVerified, which also stop the spinner. Tapping Continue shows the spinner, disables
 * the button and passes the trimmed address on. The screen calls setLoadingDone when the check
 * ends, which re-enables the button.
 */
package com.sydato.android.attendance.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.sydato.android.R
import com.sydato.persistence.home.HomeGuide
import com.sydato.ui.component.ComponentButton

/**
 * The invite-only guide's form: the guide's name, why it asks, and the e-mail address the
 * invitation went to. It shows its progress until the user's access is known, and again while an
 * address is checked.
 */
open class InviteView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Because this is lateinit, a tap before setListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: View

    /**
     * These custom getters look the views up on every access rather than caching them.
     */
    private val email: EditText get() = findViewById(R.id.inviteEmail)
    private val continueButton: ComponentButton get() = findViewById(R.id.inviteContinue)

    override fun onFinishInflate() {
        super.onFinishInflate()
        continueButton.setOnClickListener {
            setLoading(true)
            listener.onContinueClicked(email.text.toString().trim())
        }
    }

    fun setGuide(guide: HomeGuide) {
        findViewById<TextView>(R.id.inviteGuideName).text = guide.name
    }

    fun setListener(listener: View) {
        this.listener = listener
    }

    fun focusEmailField() {
        email.requestFocus()
    }

    fun setLoadingDone() {
        setLoading(false)
    }

    fun setUserNotVerified() {
        showForm(R.string.INVITE_VIEW_USER_NOT_INVITED)
    }

    fun setUserLoggedOut() {
        showForm(R.string.INVITE_VIEW_INVITE_ONLY)
    }

    private fun showForm(message: Int) {
        findViewById<TextView>(R.id.inviteMessage).setText(message)
        findViewById<android.view.View>(R.id.inviteForm).visibility = VISIBLE
        setLoading(false)
    }

    /**
     * Disabling the button while loading blocks a second submission of the same address.
     */
    private fun setLoading(loading: Boolean) {
        findViewById<ProgressBar>(R.id.inviteProgress).visibility = if (loading) VISIBLE else GONE
        continueButton.isEnabled = !loading
    }

    /** What the form asks of the screen that holds it. */
    interface View {
        fun onContinueClicked(email: String)
    }
}

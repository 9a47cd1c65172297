/*
 * Shows the confirmation after a magic link email is sent, with a resend link and an optional
 * manual sign-in button. Both buttons report the stored email to the Listener. The click handlers
 * read the lateinit email and listener only when clicked, so setEmail and setListener must run
 * before the user taps either one. The subtitle and resend text are spannables that style only
 * their trailing part.
 */
package com.sydato.android.attendance.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.sydato.android.R
import com.sydato.ui.component.Keyline
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.DrawableUtil

class MagicLinkSentView(
        context: Context,
        attrs: AttributeSet
) : RelativeLayout(context, attrs) {

    /**
     * Resolved once, when the view is constructed, and reused for the resend span colour.
     */
    private val colorPrimary =
            AppThemeUtil.getColor(context, R.color.app_bgd_icon_primary)

    private lateinit var email: String
    private lateinit var listener: MagicLinkSentView.Listener

    /**
     * This getter builds a new tinted drawable each time it is read, as does resendDrawable.
     */
    private val manualLoginDrawable: Drawable
        get() {
            return DrawableUtil.tint(context,
                    context.getDrawable(R.drawable.ic_arrowforward_12),
                    R.color.app_bgd_icon_primary)
        }

    private val resendDrawable: Drawable
        get() {
            return DrawableUtil.tint(context,
                    context.getDrawable(R.drawable.ic_refresh_18),
                    R.color.app_bgd_icon_primary)
        }

    override fun onFinishInflate() {
        super.onFinishInflate()

        setResendEmailSpannable()
        (findViewById<TextView>(R.id.resendMagicLink)).setOnClickListener {
            listener.onResendInviteClicked(email)
        }
    }

    fun setEmail(email: String) {
        this.email =  email
        val subtitle = SpannableStringBuilder("${context.getString(R.string.MAGIC_LINK_EMAIL_SUBTITLE)}\n$email")
        subtitle.setSpan(StyleSpan(Typeface.BOLD), subtitle.indexOf(email), subtitle.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        (findViewById<SpaceAwareEmptyState>(R.id.emailSent)).setSubtitle(subtitle)
    }

    fun setListener(listener: MagicLinkSentView.Listener) {
        this.listener = listener
    }

    /**
     * The click handler reads email at click time. The container calls this before setEmail, and
     * the value set later is the one reported.
     */
    fun setManualLoginAllowed() {
        (findViewById<Keyline>(R.id.keyline)).visibility = View.VISIBLE

        (findViewById<TextView>(R.id.signInManuallyButton)).run {
            visibility = View.VISIBLE
            setCompoundDrawablesWithIntrinsicBounds(null, null, manualLoginDrawable, null)
            setOnClickListener { listener.onSignInManuallyButtonClicked(email) }
        }
    }

    /**
     * Joins the two parts with a space and styles only the second. With parts "A" and "B", the
     * text is "A B" and both spans cover 2..3. indexOf takes the first match, so if part2 also
     * appears inside part1, the span starts earlier.
     */
    private fun setResendEmailSpannable() {
        val part1 = context.getString(R.string.MAGIC_LINK_EMAIL_RESEND_PT_1)
        val part2 = context.getString(R.string.MAGIC_LINK_EMAIL_RESEND_PT_2)

        val spannable = SpannableStringBuilder("$part1 $part2")

        var startIndex = spannable.indexOf(part2)
        var endIndex = spannable.length
        // EXCLUSIVE_INCLUSIVE lets text inserted at the end take the colour. The bold span is
        // exclusive at both ends.
        spannable.setSpan(
                ForegroundColorSpan(colorPrimary),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        (findViewById<TextView>(R.id.resendMagicLink)).run {
            text = spannable
            setCompoundDrawablesWithIntrinsicBounds(null, null, resendDrawable, null)
        }
    }

    /**
     * Implemented by the container, which turns resend into a new send and manual sign-in into its
     * owner's manual login.
     */
    interface Listener {
        fun onResendInviteClicked(email: String)
        fun onSignInManuallyButtonClicked(email: String)
    }
}

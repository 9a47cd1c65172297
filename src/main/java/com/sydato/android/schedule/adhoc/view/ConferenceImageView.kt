/*
 * Colours the conference-link icon from the text the form passes in and tells the form whether
 * that text may be saved. Each new text is trimmed and the colour is worked out again.
 */
package com.sydato.android.schedule.adhoc.view

import android.content.Context
import android.util.AttributeSet
import android.util.Patterns
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.sydato.android.R

/**
 * The icon beside the conference link field: grey while the field is empty, in the link colour
 * for a web address and in the error colour for anything else.
 */
class ConferenceImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private var link = ""

    init {
        setImageResource(R.drawable.ic_conference_link)
        update()
    }

    fun setConferenceLink(link: String) {
        // Trimmed, so a field of spaces counts as empty and shows grey.
        this.link = link.trim()
        update()
    }

    /** An empty link is valid: a meeting needs none. */
    fun isLinkValid(): Boolean = link.isEmpty() || Patterns.WEB_URL.matcher(link).matches()

    private fun update() {
        // Empty is checked first because isLinkValid is also true for it. Text such as "hello
        // world" fails WEB_URL and gets the error colour.
        val color = when {
            link.isEmpty() -> R.color.adhoc_conference_empty
            isLinkValid() -> R.color.adhoc_conference_valid
            else -> R.color.adhoc_conference_invalid
        }
        setColorFilter(ContextCompat.getColor(context, color))
    }
}

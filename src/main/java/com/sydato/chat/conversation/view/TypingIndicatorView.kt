/*
 * Shows a typing line with the member's avatar and first name, and tells a listener how much
 * height the view now takes so the conversation can make room. show reports the height after
 * layout; hide reports zero at once.
 */
package com.sydato.chat.conversation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sydato.chat.R
import com.sydato.chat.util.UserMetadata
import com.sydato.models.util.UserUtil
import com.sydato.ui.component.CircularUserImageView

/** Shows that the other member is typing, with their avatar; reports the room it takes. */
class TypingIndicatorView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    interface OffsetListener {
        fun onOffsetChanged(offsetPx: Int)
    }

    private var offsetListener: OffsetListener? = null

    private val typingAvatar: CircularUserImageView
        get() = findViewById(R.id.typingAvatar)

    private val typingText: TextView
        get() = findViewById(R.id.typingText)

    fun setOffsetListener(listener: OffsetListener) {
        offsetListener = listener
    }

    fun setUser(user: UserMetadata) {
        typingAvatar.setUrl(user.avatar, UserUtil.getName(user.firstName, user.lastName))
        typingText.text = context.getString(R.string.TYPING_INDICATOR, UserUtil.getFirstNameForDisplay(user.firstName, user.lastName))
    }

    fun show() {
        visibility = View.VISIBLE
        // Posting waits for the next layout pass: right after the view turns visible, its height
        // can still be 0 from the gone state.
        post { offsetListener?.onOffsetChanged(height) }
    }

    fun hide() {
        visibility = View.GONE
        offsetListener?.onOffsetChanged(0)
    }
}

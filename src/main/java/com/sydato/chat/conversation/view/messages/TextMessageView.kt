/*
 * Renders a text message of any TextMessage subtype in a chat bubble. Binding hands the message to
 * the ChatBubbleTextView and then turns whatever Linkify.ALL recognises in its text into tappable
 * links. Inflation caps the bubble container at 60% of the screen width, so a 1080 px wide display
 * gives a 648 px container.
 */
package com.sydato.chat.conversation.view.messages

import android.content.Context
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout

import com.sydato.bindableadapter.Bindable
import com.sydato.chat.R
import com.sydato.chat.conversation.messages.TextMessage

open class TextMessageView<T : TextMessage>(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), Bindable<T> {

    private val messageText: ChatBubbleTextView
        get() = findViewById(R.id.messageText)

    private val messageTextContainer: FrameLayout
        get() = findViewById(R.id.messageTextContainer)

    override fun bindObject(message: T) {
        messageText.bindObject(message)

        // Linkify only scans the text the view holds at this moment, so it has to run after the
        // bubble has been bound.
        Linkify.addLinks(messageText, Linkify.ALL)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val messageTextContainerLayoutParams = messageTextContainer.layoutParams

        // Don't let the message be more than 60% of the screen width.
        messageTextContainerLayoutParams.width = (resources.displayMetrics.widthPixels * 0.6).toInt()
        // The params are assigned back because editing the width field alone does not ask the view
        // for a new layout.
        messageTextContainer.layoutParams = messageTextContainerLayoutParams
    }

    /**
     * Aligns both the text and its container the same way: true puts them at the end edge, false
     * at the start, both centred vertically. Both parents must be FrameLayouts, or the casts
     * throw.
     */
    private fun setMessageGravity(their: Boolean) {
        val gravity = if (their) Gravity.END or Gravity.CENTER_VERTICAL else Gravity.START or Gravity.CENTER_VERTICAL

        (messageText.layoutParams as FrameLayout.LayoutParams).apply {
            this.gravity = gravity
            messageText.layoutParams = this
        }

        (messageTextContainer.layoutParams as FrameLayout.LayoutParams).apply {
            this.gravity = gravity
            messageTextContainer.layoutParams = this
        }
    }
}

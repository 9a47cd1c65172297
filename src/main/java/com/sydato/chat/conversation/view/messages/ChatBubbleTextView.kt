/*
 * A text view that a bindable adapter fills with a text message's body. Each bind replaces the
 * earlier text, so one view can be reused across rows.
 */
package com.sydato.chat.conversation.view.messages

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.sydato.bindableadapter.Bindable
import com.sydato.chat.conversation.messages.TextMessage

/** A text message's bubble. */
class ChatBubbleTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs), Bindable<TextMessage> {

    override fun bindObject(message: TextMessage) {
        text = message.body
    }
}

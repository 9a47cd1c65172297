/*
 * Shows our own text messages with TextMessageView's binding and 60%-width bubble layout.
 */
package com.sydato.chat.conversation.view.messages

import android.content.Context
import android.util.AttributeSet

import com.sydato.chat.conversation.messages.OurTextMessage

class OurTextMessageView(context: Context, attrs: AttributeSet) : TextMessageView<OurTextMessage>(context, attrs)

package com.sydato.chat.conversation.view.messages

import android.content.Context
import android.util.AttributeSet

import com.sydato.chat.conversation.messages.OurImageMessage

/**
 * Binds OurImageMessage with the shared ImageMessageView behaviour unchanged.
 */
class OurImageMessageView(context: Context, attrs: AttributeSet) : ImageMessageView<OurImageMessage>(context, attrs)

/*
 * Holds the chat message and whether it is ours; each subclass fixes that flag at construction.
 */
package com.sydato.chat.conversation.messages

import com.twilio.chat.Message

/** A delivered message of the channel. */
abstract class BaseMessage(val twilioMessage: Message, private val ours: Boolean) : BaseConversationItem() {

    val messageIndex: Long
        get() = twilioMessage.messageIndex

    override fun isOurs(): Boolean = ours
}

/*
 * A delivered text message whose body is read straight from the message.
 */
package com.sydato.chat.conversation.messages

import com.twilio.chat.Message

abstract class TextMessage(twilioMessage: Message, ours: Boolean) : BaseMessage(twilioMessage, ours) {

    val body: String
        get() = twilioMessage.messageBody
}

/*
 * Adds the media and the sender-supplied pixel size to a delivered message. The size is read from
 * the height and width attributes that PhotoUploadInProgress attaches when sending.
 */
package com.sydato.chat.conversation.messages

import com.twilio.chat.Message

/** A photo message; its size (px) comes with the message, -1 when unknown. */
abstract class ImageMessage(twilioMessage: Message, ours: Boolean) : BaseMessage(twilioMessage, ours) {

    val media: Message.Media
        get() = twilioMessage.media

    val height: Int
        get() = twilioMessage.attributes.optInt("height", -1)

    val width: Int
        get() = twilioMessage.attributes.optInt("width", -1)
}

/*
 * Picks one of four row types for a delivered message.
 */
package com.sydato.chat.conversation.messages

import com.twilio.chat.Message

/** Makes the conversation row for a delivered message: ours or theirs, text or photo. */
class MessageFactory(private val currentUserIdentity: String) {

    fun createMessage(message: Message): BaseConversationItem {
        // Authorship compares the author identity with the one given at construction. Media is
        // checked first, so any message with media becomes an image row.
        val ours = message.author == currentUserIdentity
        return when {
            message.hasMedia() && ours -> OurImageMessage(message)
            message.hasMedia() -> TheirImageMessage(message)
            ours -> OurTextMessage(message)
            else -> TheirTextMessage(message)
        }
    }
}

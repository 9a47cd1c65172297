/*
 * Presents a pending text send as a conversation row that is always ours, passing every call
 * through to it.
 */
package com.sydato.chat.conversation.messages

import com.sydato.chat.util.TextMessageInProgress

/** A text of ours still being sent. */
class OurTextMessageInProgress(private val message: TextMessageInProgress) : BaseConversationItem() {

    /**
     * Stays null until the send succeeds.
     */
    val sid: String?
        get() = message.sid

    val text: String
        get() = message.text

    /**
     * Resends the same text; listeners already added stay attached.
     */
    fun retry() = message.retry()

    fun addListener(listener: TextMessageInProgress.Listener) = message.addListener(listener)

    fun removeListener(listener: TextMessageInProgress.Listener) = message.removeListener(listener)

    override fun isOurs(): Boolean = true
}

package com.sydato.chat.conversation.messages

/** A row of a conversation: a delivered message or one on its way. */
abstract class BaseConversationItem {

    /** Whether the signed-in user wrote it. */
    abstract fun isOurs(): Boolean
}

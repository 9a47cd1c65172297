/*
 * Starts the chat creation screen by class name. It passes the user id, the fixed chat context
 * "attendees" and the guide id, narrowed from Long to Int by toInt.
 */
package com.sydato.attendees.util

import android.content.Context
import android.content.Intent

/**
 * Opens a chat with one user of a guide.
 */
class SendMessageUtil {
    companion object {
        fun sendMessage(userId: Int, guideId: Long, context: Context) {
            val intent = Intent().setClassName(context, "com.sydato.chat.createchat.CreateChatByIdActivity")
                .putExtra("userId", userId)
                .putExtra("chatContext", "attendees")
                .putExtra("guideId", guideId.toInt())
            context.startActivity(intent)
        }
    }
}

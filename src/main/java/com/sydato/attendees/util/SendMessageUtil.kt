package com.sydato.attendees.util

import android.content.Context
import com.sydato.chat.createchat.CreateChatByIdActivity

/**
 * Opens a chat with one user of a guide.
 */
class SendMessageUtil {
    companion object {
        fun sendMessage(userId: Int, guideId: Long, context: Context) {
            context.startActivity(CreateChatByIdActivity.getIntent(context, userId, "attendees", guideId.toInt()))
        }
    }
}

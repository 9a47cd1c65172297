/*
 * Writes chat usage events to the Android log at info level under the ChatMetrics tag; a null
 * context or guide prints as null.
 */
package com.sydato.chat.util

import android.util.Log

/** Records what users do in chat. */
class AnalyticsTrackerMetrics {

    fun onConversationViewed(chatContext: String?, guideId: Int?) {
        Log.i(TAG, "conversation viewed, context=$chatContext guide=$guideId")
    }

    fun onMessageSent(chatContext: String?, guideId: Int?, hasMedia: Boolean) {
        Log.i(TAG, "message sent, context=$chatContext guide=$guideId media=$hasMedia")
    }

    private companion object {
        const val TAG = "ChatMetrics"
    }
}

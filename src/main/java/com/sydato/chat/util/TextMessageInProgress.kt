/*
 * Sends a text to the channel and tells listeners only about failure. Success just records the new
 * message's sid, so callers learn of delivery by reading sid.
 */
package com.sydato.chat.util

import com.twilio.chat.CallbackListener
import com.twilio.chat.Channel
import com.twilio.chat.ErrorInfo
import com.twilio.chat.Message
import java.util.concurrent.CopyOnWriteArrayList

/** A text message on its way to the channel; [sid] is the sent message's once it is delivered. */
class TextMessageInProgress(private val channel: Channel, val text: String) {

    interface Listener {
        fun onError()
    }

    var sid: String? = null
        private set

    /**
     * Copy-on-write, so the error callback can iterate while listeners are added or removed from
     * another thread.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /**
     * Each call sends a new message with the same text, and retry is this same call.
     */
    fun send() {
        channel.messages.sendMessage(Message.options().withBody(text), object : CallbackListener<Message>() {
            override fun onSuccess(message: Message) {
                sid = message.sid
            }

            override fun onError(errorInfo: ErrorInfo) {
                listeners.forEach { it.onError() }
            }
        })
    }

    fun retry() = send()
}

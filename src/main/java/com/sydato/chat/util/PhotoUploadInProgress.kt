/*
 * Sends a photo as a chat message with its pixel size in the attributes, and relays upload
 * progress and failure to listeners. start builds the message options from a fresh stream of the
 * file and sends them. The chat client's callbacks fan out to every registered listener, and a
 * successful send records the message sid.
 */
package com.sydato.chat.util

import com.twilio.chat.CallbackListener
import com.twilio.chat.Channel
import com.twilio.chat.ErrorInfo
import com.twilio.chat.Message
import com.twilio.chat.ProgressListener
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A photo on its way to the channel: [size] bytes of [file], [height] x [width] px. [sid] is the
 * sent message's once it is delivered. Listeners may be called off the UI thread.
 */
class PhotoUploadInProgress(
    private val channel: Channel,
    val file: File,
    private val mimeType: String,
    private val size: Long,
    val height: Int,
    val width: Int
) {

    interface Listener {
        fun onStarted()
        fun onProgress(progress: Float)
        fun onCompleted()
        fun onError()
    }

    var sid: String? = null
        private set

    /**
     * Copy-on-write, so listeners can be added or removed from any thread while a callback is
     * iterating over them.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun start() {
        // Each call opens a new FileInputStream, so retry reads the file from its start.
        val options = Message.options()
            .withMedia(FileInputStream(file), mimeType)
            .withMediaFileName(file.name)
            .withAttributes(JSONObject().put("height", height).put("width", width))
            .withMediaProgressListener(object : ProgressListener() {
                override fun onStarted() = listeners.forEach { it.onStarted() }
                // Progress is bytes sent over the size given at construction; for example, 512000
                // of 1024000 bytes gives 0.5.
                override fun onProgress(bytes: Long) = listeners.forEach { it.onProgress(bytes.toFloat() / size) }
                override fun onCompleted(mediaSid: String) = listeners.forEach { it.onCompleted() }
            })
        channel.messages.sendMessage(options, object : CallbackListener<Message>() {
            override fun onSuccess(message: Message) {
                // Success only records the sid and notifies no listener; upload completion reaches
                // listeners through the progress listener's onCompleted.
                sid = message.sid
            }

            override fun onError(errorInfo: ErrorInfo) {
                listeners.forEach { it.onError() }
            }
        })
    }

    fun retry() = start()
}

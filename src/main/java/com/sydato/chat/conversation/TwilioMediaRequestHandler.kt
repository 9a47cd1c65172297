package com.sydato.chat.conversation

import android.content.Context
import android.net.Uri
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler
import com.twilio.chat.ErrorInfo
import com.twilio.chat.Message
import com.twilio.chat.StatusListener
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Lets Picasso load the photos of chat messages: a message's media gets a twiliomedia:// address,
 * and loading that address downloads the media from the chat service.
 */
object TwilioMediaRequestHandler : RequestHandler() {

    private const val SCHEME = "twiliomedia"

    /**
     * Keyed by media sid, which is also the authority of the address; adding the same sid again
     * replaces the entry.
     */
    private val media = ConcurrentHashMap<String, Message.Media>()

    /** Registers this handler with the app's Picasso; done once, when the app starts. */
    @JvmStatic
    fun install(context: Context) {
        try {
            Picasso.setSingletonInstance(Picasso.Builder(context.applicationContext).addRequestHandler(this).build())
        } catch (e: IllegalStateException) {
            // Picasso is already set up in this process.
        }
    }

    @JvmStatic
    fun addMedia(media: Message.Media) {
        this.media[media.sid] = media
    }

    @JvmStatic
    fun makeUriForMedia(media: Message.Media): Uri = Uri.Builder().scheme(SCHEME).authority(media.sid).build()

    override fun canHandleRequest(data: Request): Boolean = data.uri?.scheme == SCHEME

    override fun load(request: Request, networkPolicy: Int): Result {
        // An address whose sid was never added fails the load with IOException, which Picasso
        // reports through the target's onError.
        val item = media[request.uri.authority] ?: throw IOException("Unknown media ${request.uri}")
        val bytes = ByteArrayOutputStream()
        // The download is asynchronous. The latch blocks this Picasso worker thread until the
        // listener fires or 60 seconds pass; a timeout counts as a failure.
        val done = CountDownLatch(1)
        var failed = false
        item.download(bytes, object : StatusListener() {
            override fun onSuccess() = done.countDown()

            override fun onError(errorInfo: ErrorInfo) {
                failed = true
                done.countDown()
            }
        })
        if (!done.await(60, TimeUnit.SECONDS) || failed) {
            throw IOException("Cannot download ${request.uri}")
        }
        return Result(ByteArrayInputStream(bytes.toByteArray()), Picasso.LoadedFrom.NETWORK)
    }
}

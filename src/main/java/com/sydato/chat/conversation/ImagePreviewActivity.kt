/*
 * Shows one chat message's photo full screen. The message is found by the channel sid and message
 * index passed in the intent. onCreate asks ChatManager for the client, and onChatClient fetches
 * the channel and then the message. show registers the message's media with
 * TwilioMediaRequestHandler, then has Picasso load its twiliomedia address into the view. Every
 * failure ends in onError, which shows a toast and closes the screen: no client, a missing channel
 * or message, no media, or a failed load.
 */
package com.sydato.chat.conversation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.sydato.chat.R
import com.sydato.chat.chatmanager.ChatManager
import com.sydato.module_common.activity.GuidebookActivity
import com.twilio.chat.CallbackListener
import com.twilio.chat.Channel
import com.twilio.chat.ChatClient
import com.twilio.chat.ErrorInfo
import com.twilio.chat.Message

/** A chat photo, full screen. */
class ImagePreviewActivity : GuidebookActivity(), ChatManager.ChatClientCallback {

    companion object {
        private const val channelSidKey = "channelSid"
        private const val messageIndexKey = "messageIndex"

        @JvmStatic
        fun start(context: Context, channelSid: String, messageIndex: Long) {
            context.startActivity(
                Intent(context, ImagePreviewActivity::class.java)
                    .putExtra(channelSidKey, channelSid)
                    .putExtra(messageIndexKey, messageIndex)
            )
        }
    }

    private val previewImage: ImageView
        get() = findViewById(R.id.previewImage)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        previewImage.setOnClickListener { finish() }
        ChatManager.get(this, this)
    }

    override fun onChatClient(client: ChatClient) {
        // The !! throws when the channel sid extra is absent; start always supplies it.
        client.channels.getChannel(intent.getStringExtra(channelSidKey)!!, object : CallbackListener<Channel>() {
            override fun onSuccess(channel: Channel) {
                channel.messages.getMessageByIndex(intent.getLongExtra(messageIndexKey, -1), object : CallbackListener<Message>() {
                    override fun onSuccess(message: Message) = show(message)

                    override fun onError(errorInfo: ErrorInfo) = onError()
                })
            }

            override fun onError(errorInfo: ErrorInfo) = onError()
        })
    }

    private fun show(message: Message) {
        if (!message.hasMedia()) {
            return onError()
        }
        // Registration has to come before the load, because the handler resolves a twiliomedia
        // address only for media it has been given.
        TwilioMediaRequestHandler.addMedia(message.media)
        Picasso.with(this).load(TwilioMediaRequestHandler.makeUriForMedia(message.media)).into(previewImage, object : Callback {
            override fun onSuccess() {
                // The loading indicator is hidden only on success; on failure the screen closes
                // instead.
                findViewById<View>(R.id.previewLoading).visibility = View.GONE
            }

            override fun onError() = this@ImagePreviewActivity.onError()
        })
    }

    override fun onChatNotInitialized() = onError()

    override fun onError() {
        Toast.makeText(this, R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN, Toast.LENGTH_LONG).show()
        finish()
    }
}

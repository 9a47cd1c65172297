package com.sydato.chat.conversation.view.messages

import android.content.Context
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.sydato.bindableadapter.Bindable
import com.sydato.chat.R
import com.sydato.chat.conversation.messages.OurTextMessageInProgress
import com.sydato.chat.util.TextMessageInProgress

class OurTextMessageInProgressView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), Bindable<OurTextMessageInProgress>, TextMessageInProgress.Listener {

    private var message: OurTextMessageInProgress? = null

    private val messageText: ChatBubbleTextView
        get() = findViewById(R.id.messageText)

    private val messageTextContainer: FrameLayout
        get() = findViewById(R.id.messageTextContainer)

    private val messageSendErrorContainer: LinearLayout
        get() = findViewById(R.id.messageSendErrorContainer)

    override fun bindObject(message: OurTextMessageInProgress) {
        // Detach from the previously bound message first, or this recycled view would still get
        // onError callbacks from a message it no longer shows. Its error banner and retry tap go too.
        this.message?.removeListener(this)
        messageSendErrorContainer.visibility = View.GONE
        setOnClickListener(null)

        // The lowered alpha marks text that is still being sent.
        messageText.alpha = 0.8f
        this.message = message

        message.addListener(this)
        messageText.text = message.text
        Linkify.addLinks(messageText, Linkify.ALL)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val messageTextContainerLayoutParams = messageTextContainer.layoutParams

        // Don't let the message be more than 60% of the screen width.
        messageTextContainerLayoutParams.width = (resources.displayMetrics.widthPixels * 0.6).toInt()
        messageTextContainer.layoutParams = messageTextContainerLayoutParams
    }

    override fun onError() {
        messageSendErrorContainer.visibility = View.VISIBLE

        setOnClickListener {
            // The handler removes itself before retrying, so repeated taps start only one retry. A
            // later onError installs it again.
            setOnClickListener(null)
            messageSendErrorContainer.visibility = View.GONE
            this.message?.retry()
        }
    }
}

/*
 * A process-wide singleton owning one ChatClient. get hands out the cached client, or fetches a
 * token with Retrofit and creates the client. Every caller that arrives meanwhile is queued, so
 * only the first starts the connection, and success or failure then answers the whole queue. The
 * manager registers itself on the default EventBus on first use and drops the client when a
 * CurrentUserUpdatedEvent arrives.
 */
package com.sydato.chat.chatmanager

import android.content.Context
import com.sydato.chat.util.ChatApi
import com.sydato.chat.util.ChatToken
import com.sydato.chat.util.UserRemovedFromChannelEvent
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.util.eventbus.CurrentUserUpdatedEvent
import com.twilio.chat.CallbackListener
import com.twilio.chat.Channel
import com.twilio.chat.ChatClient
import com.twilio.chat.ChatClientListener
import com.twilio.chat.ErrorInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The signed-in user's chat client: connected on first use with a token from the backend, shared
 * by the chat screens, and dropped when the user changes.
 */
object ChatManager : ChatClientListener {

    interface ChatClientCallback {
        fun onChatClient(client: ChatClient)
        fun onChatNotInitialized()
        fun onError()
    }

    /**
     * Null until connected, and null again after a user change.
     */
    private var client: ChatClient? = null
    /**
     * Callers waiting for the connection in progress; a non-empty list means a request is already
     * underway.
     */
    private val waiting = mutableListOf<ChatClientCallback>()
    private val openChannels = mutableSetOf<String>()

    /** Hands the client to [callback], connecting first if need be; without a user there is none. */
    @JvmStatic
    fun get(context: Context, callback: ChatClientCallback) {
        // Checked first because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        client?.let {
            callback.onChatClient(it)
            return
        }
        if (GlobalsUtil.CURRENT_USER == null) {
            callback.onChatNotInitialized()
            return
        }
        // Only the first waiting caller starts a request; for example, three quick calls queue
        // three callbacks but make a single token request.
        waiting.add(callback)
        if (waiting.size > 1) {
            return
        }
        // The application context is kept, so the pending request does not hold on to an activity.
        val appContext = context.applicationContext
        RetrofitProvider.newBuilderApi(ChatApi::class.java).getToken().enqueue(object : Callback<ChatToken> {
            override fun onResponse(call: Call<ChatToken>, response: Response<ChatToken>) {
                // A missing body or token fails every waiting caller and stops here.
                val token = response.body()?.token ?: return fail()
                ChatClient.create(appContext, token, object : CallbackListener<ChatClient>() {
                    override fun onSuccess(result: ChatClient) {
                        client = result
                        result.setListener(this@ChatManager)
                        // The queue is copied and cleared before the callbacks run, so a callback
                        // that calls get again is not added to a list being iterated.
                        val callbacks = waiting.toList()
                        waiting.clear()
                        callbacks.forEach { it.onChatClient(result) }
                    }

                    override fun onError(errorInfo: ErrorInfo) = fail()
                })
            }

            override fun onFailure(call: Call<ChatToken>, t: Throwable) = fail()
        })
    }

    /**
     * Uses the same copy-then-clear order as on success, and leaves client null, so the next get
     * starts a new attempt.
     */
    private fun fail() {
        val callbacks = waiting.toList()
        waiting.clear()
        callbacks.forEach { it.onError() }
    }

    /** A conversation of this channel is on screen. */
    @JvmStatic
    fun onChannelOpened(channelSid: String) {
        openChannels.add(channelSid)
    }

    @JvmStatic
    fun onChannelClosed(channelSid: String) {
        openChannels.remove(channelSid)
    }

    @Subscribe
    fun onEvent(event: CurrentUserUpdatedEvent) {
        // The next get then connects again with a token for the new user.
        client?.shutdown()
        client = null
    }

    override fun onChannelJoined(channel: Channel) {}

    /**
     * A deleted channel is reported to subscribers as the user being removed from it.
     */
    override fun onChannelDeleted(channel: Channel) {
        UserRemovedFromChannelEvent(channel.sid).post()
    }
}

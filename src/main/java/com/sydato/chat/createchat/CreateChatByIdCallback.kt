/*
 * Handles the backend's create-channel reply for CreateChatByIdActivity. When the reply carries a
 * channel sid, it opens that conversation with the same chat context and guide, then finishes the
 * loading activity.
 */
package com.sydato.chat.createchat

import com.sydato.chat.conversation.ConversationActivity
import com.sydato.chat.util.CreateChannelResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Opens the channel the backend created (or found) and closes the loading screen. */
class CreateChatByIdCallback(
    private val activity: CreateChatByIdActivity,
    private val chatContext: String?,
    private val guideId: Int?
) : Callback<CreateChannelResponse> {

    override fun onResponse(call: Call<CreateChannelResponse>, response: Response<CreateChannelResponse>) {
        // Retrofit gives a null body for a non-2xx response, so such a reply ends in
        // finishWithError just like a network failure.
        val channelSid = response.body()?.channelSid ?: return activity.finishWithError()
        ConversationActivity.start(activity, channelSid, chatContext, guideId)
        activity.finish()
    }

    override fun onFailure(call: Call<CreateChannelResponse>, t: Throwable) = activity.finishWithError()
}

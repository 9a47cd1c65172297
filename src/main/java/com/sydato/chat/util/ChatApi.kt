/*
 * Retrofit declarations of the chat token and channel-creation calls, with the reply types that
 * Gson fills from JSON.
 */
package com.sydato.chat.util

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The backend's chat endpoints. */
interface ChatApi {

    /** An access token of the chat service for the signed-in user. */
    @POST("api/v1/chat/token/")
    fun getToken(): Call<ChatToken>

    /** The one-to-one channel of the signed-in user and another user, opened if need be. */
    @POST("api/v1/chat/channels/")
    fun createChannel(@Body body: CreateChannelBody): Call<CreateChannelResponse>
}

/**
 * The chat service access token returned by the token endpoint.
 */
class ChatToken(val token: String)

/**
 * Maps the JSON field channel_sid to channelSid.
 */
class CreateChannelResponse(@SerializedName("channel_sid") val channelSid: String)

/*
 * JSON body of createChannel; with Gson's default settings a null guide id is left out.
 */
package com.sydato.chat.util

import com.google.gson.annotations.SerializedName

data class CreateChannelBody(
    @SerializedName("user_id") val userId: Int,
    @SerializedName("guide_id") val guideId: Int?
)

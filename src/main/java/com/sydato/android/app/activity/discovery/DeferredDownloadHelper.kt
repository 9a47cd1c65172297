/*
 * Posts a deferred download of a guide for the current session's user and calls back when the
 * request ends, whatever the outcome; the guide uid may be null.
 */
package com.sydato.android.app.activity.discovery

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.sydato.persistence.BaseSessionState
import com.sydato.rest.rest.RetrofitProvider
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Queues a guide's download with the backend, for the main app to fetch when it first starts for
 * this user.
 */
class DeferredDownloadHelper {

    interface DeferredDownloadApi {
        @POST("/api/deferred-downloads/")
        fun enqueue(@Header("Authorization") token: String?, @Body download: DeferredDownload): Call<ResponseBody>
    }

    class DeferredDownload(
        @field:SerializedName("guide_uid") val guideUid: String?,
        @field:SerializedName("space_uid") val spaceUid: String
    )

    /** Queues the download; [onDone] runs once the backend has answered (or failed). */
    fun enqueueDownload(context: Context, guideUid: String?, spaceUid: String, onDone: () -> Unit) {
        /**
         * The response status is never checked, so an error status ends the same way as a success.
         */
        RetrofitProvider.newBuilderApi(DeferredDownloadApi::class.java)
            .enqueue(BaseSessionState.getInstance().data, DeferredDownload(guideUid, spaceUid))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) = onDone()

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) = onDone()
            })
    }
}

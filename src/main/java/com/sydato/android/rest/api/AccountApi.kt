package com.sydato.android.rest.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST

/** The signed-in user's account on the backend. */
interface AccountApi {

    /**
     * Sends the user a mail to verify their address: 200 when it was sent, 400 when the address
     * is verified already.
     */
    @POST("/api/account/send-email-verification/")
    fun sendEmailVerification(@Header("Authorization") authorization: String?): Call<ResponseBody>
}

package com.sydato.android.schedule

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.POST
import retrofit2.http.Path

/** The backend's meeting invitations: the invited user answers one. */
interface MeetingInvitationApi {

    @POST("/api/meeting-invitations/{id}/accept/")
    fun acceptInvite(@Path("id") id: Long): Call<ResponseBody>

    @POST("/api/meeting-invitations/{id}/reject/")
    fun rejectInvite(@Path("id") id: Long): Call<ResponseBody>
}

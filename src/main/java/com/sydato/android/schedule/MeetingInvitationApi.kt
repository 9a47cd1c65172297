/*
 * Both list calls use one path, and the meeting query is their only difference. Accept and reject
 * post, with no body, to sub-paths of the invitation's id.
 */
package com.sydato.android.schedule

import com.sydato.persistence.MeetingInvitation
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The backend's meeting invitations: a meeting's invitations, and the invited user's answer. */
interface MeetingInvitationApi {

    @GET("/api/meeting-invitations/")
    fun getMeetingInvitations(@Query("meeting") meetingId: Long): Call<List<MeetingInvitation>>

    /** The signed-in user's invitations. */
    @GET("/api/meeting-invitations/")
    fun getMyMeetingInvitations(): Call<List<MeetingInvitation>>

    /**
     * The id is the invitation's, not the meeting's.
     */
    @POST("/api/meeting-invitations/{id}/accept/")
    fun acceptInvite(@Path("id") id: Long): Call<ResponseBody>

    @POST("/api/meeting-invitations/{id}/reject/")
    fun rejectInvite(@Path("id") id: Long): Call<ResponseBody>
}

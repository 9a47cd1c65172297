/*
 * One path keyed by the numeric guide id and the session id. GET reads the registration, POST
 * registers and DELETE unregisters. Each answers with a SessionRegistration, whose status and
 * places left Gson reads from "status" and "spots_remaining".
 */
package com.sydato.android.schedule

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The signed-in user's registration for a guide's sessions that need one. */
interface SessionRegistrationApi {

    @GET("/api/session-registrations/{guide}/{session}/")
    fun registration(@Path("guide") guideId: Int, @Path("session") sessionId: Long): Call<SessionRegistration>

    @POST("/api/session-registrations/{guide}/{session}/")
    fun register(@Path("guide") guideId: Int, @Path("session") sessionId: Long): Call<SessionRegistration>

    /**
     * Even the DELETE answers with the registration, so the caller can show the new status.
     */
    @DELETE("/api/session-registrations/{guide}/{session}/")
    fun unregister(@Path("guide") guideId: Int, @Path("session") sessionId: Long): Call<SessionRegistration>
}

/** The user's place in a session (REGISTERED, WAITLISTED or NONE) and the places left, null without a limit. */
class SessionRegistration(
    @SerializedName("status") val status: String,
    @SerializedName("spots_remaining") val spotsRemaining: Int?,
)

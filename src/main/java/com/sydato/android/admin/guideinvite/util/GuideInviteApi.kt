/*
 * Retrofit interface for a guide's invite endpoints. One call lists the groups an invite can use,
 * and the other posts an invite, with Gson names mapping the body's fields to the backend's keys.
 */
package com.sydato.android.admin.guideinvite.util

import com.google.gson.annotations.SerializedName
import com.sydato.android.admin.guideinvite.model.AdminInviteGroup
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The backend's guide invites, for the guide's admins. */
interface GuideInviteApi {

    /**
     * The guide id fills the path segment, and the response body is read as a list of groups.
     */
    @GET("/api/guides/{guideId}/invite-groups/")
    fun getGroups(@Path("guideId") guideId: Int): Call<List<AdminInviteGroup>>

    @POST("/api/guides/{guideId}/invites/")
    fun sendInvite(@Path("guideId") guideId: Int, @Body invite: GuideInvite): Call<ResponseBody>

    /** An invite; the intro and contact email are left out when not customized. */
    class GuideInvite(
        @field:SerializedName("email") val email: String,
        @field:SerializedName("group_ids") val groupIds: List<Int>,
        @field:SerializedName("custom_intro") val customIntro: String?,
        @field:SerializedName("contact_email") val contactEmail: String?
    )
}

/*
 * A Retrofit interface with one GET per scan: the guide id goes in the path, the scanned code goes
 * in the code query parameter, and the Authorization header is optional.
 */
package com.sydato.android.identity.util

import com.sydato.models.User
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/** Looks up whose badge code was scanned in a guide. */
interface IdentityApi {

    @GET("/api/guides/{guideId}/identity-scans/")
    fun getScannedAttendee(
        @Header("Authorization") token: String?,
        @Path("guideId") guideId: Int,
        @Query("code") code: String
    ): Call<User>
}

package com.sydato.android.appReview

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

/** The backend's app review endpoints. */
interface AppReviewApi {

    /** The address of the review form for the signed-in user (a JSON string). */
    @GET("/api/app-review/form-url/")
    fun getReviewFormUrl(@Header("Authorization") token: String?): Call<String>
}

/*
 * The server's personal meetings. They are read by user and guide, or by meeting and guide,
 * created with POST and updated with PUT at the item's server id. Every call sends or receives
 * AdHocScheduleItemPayload, whose fields map to the JSON keys through SerializedName. Guests are a
 * list of ids. The guide, all-day flag, reminder minutes and hidden flag are non-null, while the
 * ids, texts, times and location fields may be null.
 */
package com.sydato.android.schedule.adhoc.util

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The server's copy of the user's personal meetings.
 */
interface AdHocScheduleApi {

    /**
     * Same path as getMeetingScheduleItems; only the queries differ.
     */
    @GET("/api/schedule-items/")
    fun getScheduleItems(@Query("user") userId: Int, @Query("guide") guideId: Int): Call<List<AdHocScheduleItemPayload>>

    /** The meeting's copy that the signed-in user is a guest of. */
    @GET("/api/schedule-items/")
    fun getMeetingScheduleItems(@Query("meeting_id") meetingId: Long, @Query("guide") guideId: Int): Call<List<AdHocScheduleItemPayload>>

    /**
     * Answers with the item as the server stored it.
     */
    @POST("/api/schedule-items/")
    fun createScheduleItem(@Body item: AdHocScheduleItemPayload): Call<AdHocScheduleItemPayload>

    /**
     * The path id picks the item to update, whatever id the body holds.
     */
    @PUT("/api/schedule-items/{id}/")
    fun updateScheduleItem(@Path("id") id: Long, @Body item: AdHocScheduleItemPayload): Call<AdHocScheduleItemPayload>
}

/** One personal meeting as the server keeps it; times in epoch milliseconds. */
class AdHocScheduleItemPayload(
    @SerializedName("id") val id: Long?,
    @SerializedName("client_id") val clientId: String?,
    @SerializedName("user") val userId: Int?,
    @SerializedName("guide") val guideId: Int,
    @SerializedName("product_identifier") val productIdentifier: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("all_day") val allDay: Boolean,
    @SerializedName("start_time") val startTime: Long?,
    @SerializedName("end_time") val endTime: Long?,
    @SerializedName("reminder_minutes_before") val reminderMinutesBefore: Int,
    @SerializedName("external_link") val externalLink: String?,
    @SerializedName("hidden") val hidden: Boolean,
    @SerializedName("meeting_id") val meetingId: Long?,
    @SerializedName("location_id") val locationId: Long?,
    @SerializedName("location_name") val locationName: String?,
    @SerializedName("location_description") val locationDescription: String?,
    @SerializedName("guests") val guests: List<Long>?,
)

/*
 * Retrofit interface for the session-attendance endpoints. It lists and searches a session's
 * check-in records, reads its capacity as a Call or an RxJava Observable, removes one record and
 * checks an attendee in. Every call takes a space uid and, except the next-page call, a product
 * identifier, and all carry @BuilderAuthAPI. The first records page comes from the path form, and
 * later pages come from the @Url form with the address a page names. SessionVerificationPresenter
 * posts verifyAttendee with a VerifyRequest that has exactly one of code or email set.
 */
package com.sydato.android.session_verification.util;

import com.sydato.android.session_verification.models.AttendanceRecordItem;
import com.sydato.android.session_verification.models.AttendanceRecordResponse;
import com.sydato.android.session_verification.models.UnverifyResponse;
import com.sydato.models.PaginatedResponse;
import com.sydato.models.scanning.ScanAttendeeResponse;
import com.sydato.models.scanning.SessionCapacityUpdate;
import com.sydato.rest.rest.BuilderAuthAPI;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** A session's check-ins (attendance records) and capacity, kept by the server. */
public interface SessionAttendanceApi {

    /** What a check-in sends: the attendee's badge code, or their email. */
    class VerifyRequest {
        /**
         * The presenter sets exactly one of these two fields and leaves the other null.
         */
        final String code;
        final String email;

        public VerifyRequest(String code, String email) {
            this.code = code;
            this.email = email;
        }
    }

    /**
     * Returns the first page; its response also carries the session's capacity as metadata.
     */
    @BuilderAuthAPI
    @GET("/api/v1/session-attendance/{product_identifier}/{session_id}/records/")
    Call<AttendanceRecordResponse> getAttendanceRecordForSession(
            @Path("product_identifier") String productIdentifier,
            @Path("session_id") long sessionId,
            @Query("space_uid") String spaceUid);

    /** The next page, at the address the previous page named. */
    @BuilderAuthAPI
    @GET
    Call<AttendanceRecordResponse> getAttendanceRecordForSession(
            @Url String url,
            @Query("space_uid") String spaceUid);

    /**
     * Search results come back as a plain PaginatedResponse, without capacity metadata.
     */
    @BuilderAuthAPI
    @GET("/api/v1/session-attendance/{product_identifier}/{session_id}/records/search/")
    Call<PaginatedResponse<AttendanceRecordItem>> searchAttendanceRecordForSession(
            @Path("product_identifier") String productIdentifier,
            @Path("session_id") long sessionId,
            @Query("q") String query,
            @Query("space_uid") String spaceUid);

    @BuilderAuthAPI
    @GET("/api/v1/session-attendance/{product_identifier}/{session_id}/capacity/")
    Call<SessionCapacityUpdate> getCapacityForSession(
            @Path("product_identifier") String productIdentifier,
            @Path("session_id") long sessionId,
            @Query("space_uid") String spaceUid);

    /**
     * This is the same capacity endpoint as above, returned as an Observable for RxJava streams
     * instead of a Call.
     */
    @BuilderAuthAPI
    @GET("/api/v1/session-attendance/{product_identifier}/{session_id}/capacity/")
    Observable<SessionCapacityUpdate> getCapacityForSessionRx(
            @Path("product_identifier") String productIdentifier,
            @Path("session_id") long sessionId,
            @Query("space_uid") String spaceUid);

    /**
     * A record is addressed by its id under the product, without the session id.
     */
    @BuilderAuthAPI
    @DELETE("/api/v1/session-attendance/{product_identifier}/records/{record_id}/")
    Call<UnverifyResponse> unverifyAttendee(
            @Path("product_identifier") String productIdentifier,
            @Path("record_id") int recordId,
            @Query("delete_method") String deleteMethod,
            @Query("space_uid") String spaceUid);

    /** Checks an attendee into the session; 404 when no attendee has the code or email. */
    @BuilderAuthAPI
    @POST("/api/v1/session-attendance/{product_identifier}/{session_id}/verify/")
    Call<ScanAttendeeResponse> verifyAttendee(
            @Path("product_identifier") String productIdentifier,
            @Path("session_id") long sessionId,
            @Query("space_uid") String spaceUid,
            @Body VerifyRequest request);
}

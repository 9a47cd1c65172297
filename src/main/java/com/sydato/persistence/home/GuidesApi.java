package com.sydato.persistence.home;

import com.sydato.models.PaginatedResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The backend's guide directory: search, passphrase look-up and the guide download. */
public interface GuidesApi {

    /** The public guides whose names hold the query, optionally only those of one space. */
    @GET("/api/guides/")
    Call<PaginatedResponse<HomeGuide>> searchGuides(
            @Query("search") String query,
            @Query("space") String spaceUid,
            @Query("page") int page
    );

    /** A guide's details; 404 for an unknown guide. */
    @GET("/api/guides/{id}/")
    Call<HomeGuide> getGuide(@Path("id") int guideId);

    /** The guide that the passphrase unlocks; 404 for a wrong one. */
    @GET("/api/guides/passphrase/{passphrase}/")
    Call<HomeGuide> getGuideForPassphrase(@Path("passphrase") String passphrase);

    /** The guide's content as JSON; a passphrase-locked guide needs its passphrase. */
    @GET("/api/guides/{id}/download/")
    Call<ResponseBody> downloadGuide(@Path("id") int guideId, @Query("passphrase") String passphrase);
}

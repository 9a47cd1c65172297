/*
 * Retrofit declarations of the space calls: the relative paths resolve against the base address,
 * and the search is paged, one page number per call.
 */
package com.sydato.persistence.spaces.update;

import com.sydato.models.PaginatedResponse;
import com.sydato.models.Subspace;
import com.sydato.persistence.Space;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SpacesApi {

    @GET("api/spaces/{uid}/")
    Call<Space> getSpace(@Path("uid") String uid);

    /** The spaces whose names hold the query. */
    @GET("api/spaces/")
    Call<PaginatedResponse<Subspace>> searchSpaces(@Query("search") String query, @Query("page") int page);
}

/*
 * Like and unlike hit the same path with POST and DELETE, and the object is picked by the
 * content_type and object_id queries. Only the who-liked listing sends its own token and guide.
 */
package com.sydato.android.rest.api;

import com.sydato.models.WhoLiked;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Likes of posts and photos. */
public interface LikeApi {
    @GET("/api/likes/")
    Call<WhoLiked> getWhoLikedObject(@Header("Authorization") String token,
                                     @Query("guide") String productIdentifier,
                                     @Query("content_type") String contentType,
                                     @Query("object_id") int objectId);

    @POST("/api/likes/")
    Call<ResponseBody> like(@Query("content_type") String contentType, @Query("object_id") int objectId);

    @DELETE("/api/likes/")
    Call<ResponseBody> unlike(@Query("content_type") String contentType, @Query("object_id") int objectId);
}

/*
 * Retrofit endpoints of the feed. The feed is keyed by the numeric guide id, while comments are
 * keyed by the guide's product identifier sent as "guide". An object is addressed by a content
 * type and id pair, the same pair LikeApi and ReportPayload use. Only createComment carries its
 * own Authorization header.
 */
package com.sydato.android.rest.api;

import com.sydato.android.rest.payload.PostingPayload;
import com.sydato.android.rest.payload.ReportPayload;
import com.sydato.android.rest.response.GetCommentsResponse;
import com.sydato.android.rest.response.GetFeedResponse;
import com.sydato.models.feed.card.Comment;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * A guide's feed: comments on posts and photos (an attendee's post is itself a top-level comment),
 * photos, and reports of what breaks the guide's rules.
 */
public interface FeedApi {
    @GET("/api/feed/")
    Call<GetFeedResponse> getFeed(@Query("guide_id") int guideId);

    @GET("/api/comments/")
    Call<GetCommentsResponse> getComments(@Query("guide") String productIdentifier,
                                          @Query("content_type") String contentType,
                                          @Query("object_id") int objectId);

    /**
     * Answers with the created Comment.
     */
    @POST("/api/comments/")
    Call<Comment> createComment(@Header("Authorization") String token, @Body PostingPayload payload);

    /** Deletes one's own comment or post. */
    @DELETE("/api/comments/{id}/")
    Call<ResponseBody> deleteComment(@Path("id") int id);

    @DELETE("/api/photos/{id}/")
    Call<ResponseBody> deletePhoto(@Path("id") int id);

    /**
     * The body names the reported object by its content type and id.
     */
    @POST("/api/reports/")
    Call<ResponseBody> report(@Body ReportPayload payload);
}

package com.sydato.attendees;

import com.sydato.attendees.suggestedconnections.SuggestedConnection;
import com.sydato.models.Attendee;
import com.sydato.models.Connection;
import com.sydato.models.Interest;
import com.sydato.models.Invitation;
import com.sydato.models.PaginatedResponse;
import com.sydato.rest.rest.BuilderAuthAPI;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit interface for the networking endpoints: attendee lists, guide interests, connections,
 * connection invitations and suggested connections. Every method carries BuilderAuthAPI and
 * returns a Call, and no request is sent until that Call is executed or enqueued. Attendee and
 * suggested-connection lists come back paginated, and their further pages are fetched through the
 * getMore methods.
 */
public interface NetworkingApi {
    /**
     * The since value may be null; Retrofit leaves a null query parameter out of the request.
     */
    @BuilderAuthAPI
    @GET("/service/v5/attendee-list/{product_identifier}/")
    Call<PaginatedResponse<Attendee>> getAttendees(
            @Path("product_identifier") String product_identifier,
            @Query("since") Long since
    );

    @BuilderAuthAPI
    @GET("/api/guide-user-interests/")
    Call<List<Interest>> getInterests(
            @Query("guide") String guide
    );

    @BuilderAuthAPI
    @GET("/api/user-connections/")
    Call<List<Connection>> getConnections();

    /**
     * The response body is returned raw, without being mapped to a model.
     */
    @BuilderAuthAPI
    @DELETE("/api/user-connections/{id}/")
    Call<ResponseBody> removeConnection(
            @Path("id") Long connectionId
    );

    @BuilderAuthAPI
    @GET("/api/connection-invitations/")
    Call<List<Invitation>> getInvitations();

    @BuilderAuthAPI
    @POST("/api/connection-invitations/")
    Call<Invitation> sendInvitation(
            @Body InvitationPayload payload
    );

    @BuilderAuthAPI
    @DELETE("/api/connection-invitations/{id}/")
    Call<ResponseBody> cancelInvitation(
            @Path("id") Long invitationId
    );

    /**
     * Accepts the invitation named by the id and returns the Connection it produces.
     */
    @BuilderAuthAPI
    @POST("/api/connection-invitations/{id}/accept/")
    Call<Connection> acceptInvitation(
            @Path("id") Long invitationId,
            @Body AcceptInvitationPayload payload
    );

    @BuilderAuthAPI
    @GET ("/service/v5/recommended-attendee-list/{product_identifier}/")
    Call<PaginatedResponse<SuggestedConnection>> getSuggestedConnections(
            @Path("product_identifier") String product_identifier);

    @BuilderAuthAPI
    @GET
    Call<PaginatedResponse<Attendee>> getMoreAttendees(
            @Url String url);

    /**
     * Works like getMoreAttendees but returns suggested-connection pages.
     */
    @BuilderAuthAPI
    @GET
    Call<PaginatedResponse<SuggestedConnection>> getMoreSuggestedConnections(
            @Url String url);
}

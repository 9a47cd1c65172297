/*
 * Retrofit builds the calls from these annotated methods. The leading slash in each path resolves
 * against the base URL's host, and {guideId} is filled from the int argument. The nested classes
 * are the request and response bodies: ValidateMagicLinkPresenter reads InvalidToken from a 400
 * error body with Gson, and InviteViewInteractor reads AccessResponse for both access checks.
 */
package com.sydato.android.attendance.util;

import com.sydato.android.attendance.model.ValidateMagicLinkTokenResponse;
import com.sydato.rest.rest.BuilderAuthAPI;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Invite-only guides: who may open them, and the magic links that sign invited users in. */
public interface AttendanceApi {

    /** A magic link's token. */
    class TokenRequest {
        final String token;

        public TokenRequest(String token) {
            this.token = token;
        }
    }

    /** What a refused token was for: its guide and space. */
    class InvalidToken {
        /**
         * An absent guideId stays 0; the presenter treats the token as refused with a known guide
         * only when spaceUid is present.
         */
        public int guideId;
        public String spaceUid;
    }

    /** An e-mail address to look up on a guide's list of invited addresses. */
    class EmailRequest {
        final String email;

        public EmailRequest(String email) {
            this.email = email;
        }
    }

    /** Whether the address or user asked about is invited to the guide. */
    class AccessResponse {
        /**
         * A response that does not set hasAccess leaves it false, which both callers read as no
         * access.
         */
        public boolean hasAccess;
    }

    /** A magic link to mail to an invited address, opening the guide in the space from the app. */
    class MagicLinkRequest {
        final String email;
        final int guideId;
        final String spaceUid;
        final int appId;

        /**
         * guideId and spaceUid are the interactor's own values, fixed at its construction, while
         * email and appId come with each send.
         */
        public MagicLinkRequest(String email, int guideId, String spaceUid, int appId) {
            this.email = email;
            this.guideId = guideId;
            this.spaceUid = spaceUid;
            this.appId = appId;
        }
    }

    /** Signs the link's user in; 400 with an {@link InvalidToken} when the token is refused. */
    @BuilderAuthAPI
    @POST("/api/v1/magic-links/validate/")
    Call<ValidateMagicLinkTokenResponse> validateMagicLinkToken(@Body TokenRequest request);

    /** Whether the address is on the guide's list of invited addresses; 400 for a malformed one. */
    @BuilderAuthAPI
    @POST("/api/v1/guides/{guideId}/whitelist/")
    Call<AccessResponse> checkWhitelist(@Path("guideId") int guideId, @Body EmailRequest request);

    /** Whether the signed-in user may open the guide. */
    @BuilderAuthAPI
    @GET("/api/v1/guides/{guideId}/access/")
    Call<AccessResponse> verifyGuideAccess(@Path("guideId") int guideId);

    /** Mails a magic link to an invited address; 400 for an address that is not invited. */
    @BuilderAuthAPI
    @POST("/api/v1/magic-links/")
    Call<ResponseBody> sendMagicLink(@Body MagicLinkRequest request);
}

/*
 * Retrofit declarations of the survey endpoints; each method returns a Call that the caller runs.
 * Survey reads are scoped by content_type and object_id. Uploading a video chains calls.
 * createAlbum gives the album that the presigned-url request names. That reply gives a media id
 * and a form, and uploadSurveyVideo posts the file to the form's address. deleteSurveyVideo later
 * removes the media by that id.
 */
package com.sydato.survey.network;

import com.sydato.survey.model.Album;
import com.sydato.survey.model.AnswerKey;
import com.sydato.survey.model.PresignedUrlRequest;
import com.sydato.survey.model.PresignedUrlResponse;
import com.sydato.survey.model.SurveyData;
import com.sydato.survey.model.SurveySubmission;
import com.sydato.survey.model.UserAnswer;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface SurveyAPI {

    /** The survey and, for (content_type, object_id), whether and with what score it was submitted. */
    @GET("/api/surveys/{id}/")
    Call<SurveyData> getSurvey(
            @Path("id") int surveyId,
            @Query("guide") String productIdentifier,
            @Query("space") String spaceId,
            @Query("content_type") String contentType,
            @Query("object_id") int objectId
    );

    /** The answers of the latest submission for (content_type, object_id); empty when there is none. */
    @GET("/api/surveys/{id}/responses/latest/")
    Call<List<UserAnswer>> getSubmittedAnswers(
            @Path("id") int surveyId,
            @Query("content_type") String contentType,
            @Query("object_id") int objectId
    );

    /**
     * Correct answers for the whole survey, not scoped by content type; the presenter treats an
     * empty list as no key at all.
     */
    @GET("/api/surveys/{id}/answer-key/")
    Call<List<AnswerKey>> getAnswerKey(
            @Path("id") int surveyId
    );

    /** Submits the answers; the reply is the survey as it stands after the submission. */
    @POST("/api/surveys/{id}/responses/")
    Call<SurveyData> submitSurvey(
            @Path("id") int surveyId,
            @Body SurveySubmission submission
    );

    /** Creates an album (for a video answer). */
    @POST("/api/albums/")
    Call<Album> createAlbum(
            @Body Album album
    );

    /**
     * Only asks this server for the form; the file itself goes to the returned address through
     * uploadSurveyVideo.
     */
    @POST("/api/media/presigned-url/")
    Call<PresignedUrlResponse> getPresignedUrlForUploadVideo(
            @Body PresignedUrlRequest request
    );

    /** Posts the file with its signed form fields to the address the presigned URL gave. */
    @POST
    Call<ResponseBody> uploadSurveyVideo(
            @Url String url,
            @Body MultipartBody body
    );

    /**
     * Takes the media id from the presigned-url reply.
     */
    @DELETE("/api/media/{id}/")
    Call<ResponseBody> deleteSurveyVideo(
            @Path("id") int videoId
    );
}

/*
 * Request body for SurveyAPI.submitSurvey, written as content_type, object_id, version and
 * answers. The presenter sends the version it loaded and shows the survey as outdated when the
 * reply is 409.
 */
package com.sydato.survey.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answers submitted for a survey about one (content type, object id), for the survey version they answer. */
public class SurveySubmission {

    @SerializedName("content_type")
    private final String contentType;
    @SerializedName("object_id")
    private final int objectId;
    private final int version;
    private final List<UserAnswer> answers;

    public SurveySubmission(String contentType, int objectId, int version, List<UserAnswer> answers) {
        this.contentType = contentType;
        this.objectId = objectId;
        this.version = version;
        this.answers = answers;
    }
}

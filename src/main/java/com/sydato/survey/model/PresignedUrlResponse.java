/*
 * The presigned-url endpoint's reply as Gson reads it: the new media id, plus the address and form
 * fields that SurveyAPI.uploadSurveyVideo posts the file with.
 */
package com.sydato.survey.model;

import com.google.gson.annotations.SerializedName;

/** The media id a file gets, and the S3-style form to post the file to. */
public class PresignedUrlResponse {

    /**
     * The media id, which is what deleteSurveyVideo takes to remove the upload.
     */
    private int id;
    @SerializedName("presigned_url")
    private PresignedUrl presignedUrl;

    public int getId() {
        return id;
    }

    public PresignedUrl getPresignedUrl() {
        return presignedUrl;
    }

    public static class PresignedUrl {

        private String url;
        private Fields fields;

        public String getUrl() {
            return url;
        }

        public Fields getFields() {
            return fields;
        }
    }

    /**
     * Form fields sent alongside the file; the JSON spells the access key field AWSAccessKeyId,
     * hence the explicit name.
     */
    public static class Fields {

        private String key;
        @SerializedName("AWSAccessKeyId")
        private String awsAccessKeyId;
        private String policy;
        private String signature;

        public String getKey() {
            return key;
        }

        public String getAwsAccessKeyId() {
            return awsAccessKeyId;
        }

        public String getPolicy() {
            return policy;
        }

        public String getSignature() {
            return signature;
        }
    }
}

/*
 * Request body for the presigned-url endpoint; Gson writes the file type and the album's int id as
 * file_type and album.
 */
package com.sydato.survey.model;

import com.google.gson.annotations.SerializedName;

/** Asks for a signed upload form for a file of the given type in an album. */
public class PresignedUrlRequest {

    @SerializedName("file_type")
    private String fileType;
    private int album;

    public PresignedUrlRequest(String fileType, int album) {
        this.fileType = fileType;
        this.album = album;
    }
}

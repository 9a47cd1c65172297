/*
 * Request body of FeedApi.report. Its content type is already a string, unlike PostingPayload's
 * enum.
 */
package com.sydato.android.rest.payload;

/** Reports an object (by content type and id) as breaking the guide's rules. */
public class ReportPayload {
    private final String contentType;
    private final int objectId;

    public ReportPayload(String contentType, int objectId) {
        this.contentType = contentType;
        this.objectId = objectId;
    }
}

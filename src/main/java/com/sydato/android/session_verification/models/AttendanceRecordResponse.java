/*
 * Extends a paginated page of attendance records with the session's capacity, and exposes that
 * capacity as the page's metadata so PaginatorWithMetadata can pass it on alongside the records.
 */
package com.sydato.android.session_verification.models;

import com.sydato.android.util.PaginatorWithMetadata;
import com.sydato.models.PaginatedResponse;
import com.sydato.models.scanning.SessionCapacityUpdate;

/** A page of a session's attendance records, with the session's capacity. */
public class AttendanceRecordResponse extends PaginatedResponse<AttendanceRecordItem>
        implements PaginatorWithMetadata.MetadataPage<SessionCapacityUpdate> {

    /**
     * This field is only read here, and when a page carries no capacity getMetadata returns null.
     */
    private SessionCapacityUpdate capacity;

    @Override
    public SessionCapacityUpdate getMetadata() {
        return capacity;
    }
}

/*
 * Looks up a guide row by id through the guide's DAO session and returns its venue. A missing row
 * gives null.
 */
package com.sydato.persistence;

import com.sydato.persistence.guide.DaoSession;
import com.sydato.persistence.guide.Guide;

/** Where a guide's event takes place, from the guide's database. */
public class VenuePersistence {

    private final DaoSession session;

    public VenuePersistence(DaoSession session) {
        this.session = session;
    }

    /** The venue of the guide, or null when its database names none. */
    public String getVenueName(long guideId) {
        Guide guide = session.getGuideDao().load(guideId);
        return guide == null ? null : guide.getVenue();
    }
}

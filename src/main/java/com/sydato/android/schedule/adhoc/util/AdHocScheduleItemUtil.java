/*
 * Writes what the meeting form edits beyond the item's own columns. It marks the item for the next
 * sync, replaces its stored guest rows, and copies a location onto the item and back. Only the
 * guest method touches the database; the others change the object alone, so the caller must still
 * store it.
 */
package com.sydato.android.schedule.adhoc.util;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.android.model.Location;
import com.sydato.persistence.AdHocScheduleItem;
import com.sydato.persistence.AdHocScheduleItemGuest;
import com.sydato.persistence.AdHocScheduleItemGuestDao;
import com.sydato.persistence.ScheduleDaoSession;
import com.sydato.persistence.SchedulePersistence;

import java.util.Date;

/**
 * Writes the parts of a personal meeting that the form edits besides its own fields: its sync
 * state, its guests and its location.
 */
public class AdHocScheduleItemUtil {

    /** Marks the item as changed here, now, so that the next sync sends it up. */
    public static void setEditedAndReceived(Context context, AdHocScheduleItem item) {
        // Only the object's fields change here; nothing is written to the database.
        item.setEdited(true);
        item.setReceived(new Date());
    }

    /** Replaces the stored guests of the item with these user ids. */
    public static void setNewGuestsAndClearOldGuests(Context context, Long scheduleItemId, long[] guests) {
        ScheduleDaoSession session = SchedulePersistence.getSession(context);
        AdHocScheduleItemGuestDao guestDao = session.getAdHocScheduleItemGuestDao();
        // All old guest rows of the item are deleted before the new ones go in, so an empty array
        // leaves the item with no guests. A repeated id gets two rows.
        guestDao.deleteInTx(guestDao.queryBuilder()
                .where(AdHocScheduleItemGuestDao.Properties.ScheduleItemId.eq(scheduleItemId))
                .list());
        for (long guest : guests) {
            guestDao.insert(new AdHocScheduleItemGuest(null, scheduleItemId, guest));
        }
        // The stored entity may still hold the guest list it read earlier. Resetting it makes the
        // next guestList read query the new rows.
        AdHocScheduleItem stored = session.getAdHocScheduleItemDao().load(scheduleItemId);
        if (stored != null) {
            stored.resetGuestList();
        }
    }

    public static void setAdHocScheduleLocation(AdHocScheduleItem item, Location location) {
        // Id, name and description are copied as they stand, so a location with no name later
        // reads back as none.
        item.setLocationId(location.getId());
        item.setLocationName(location.getName());
        item.setLocationDescription(location.getDescription());
    }

    /** The item's location, or null when it has none. */
    public static Location constructLocationFromAdHocScheduleItem(AdHocScheduleItem item) {
        // A location is known by its name: an item with a location id but a null or empty name
        // gives null.
        if (TextUtils.isEmpty(item.getLocationName())) {
            return null;
        }
        return new Location(item.getLocationId(), item.getLocationName(), item.getLocationDescription());
    }
}

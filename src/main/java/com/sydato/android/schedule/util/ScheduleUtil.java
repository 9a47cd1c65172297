/*
 * Keeps the schedule screen's options in a Bundle and the user's own schedule in one private
 * SharedPreferences file. That file holds three string sets, added, registered and waitlisted, and
 * each set holds "guideId/eventId" keys. The read methods check whether one set holds a key. The
 * write methods copy a set, add or remove one key, and write all changed sets through one editor.
 * Personal meetings are kept in the SchedulePersistence session's DAOs instead. deleteEvent marks
 * a meeting hidden and edited, stores it, broadcasts the change and starts a sync.
 */
package com.sydato.android.schedule.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.network.EventsForDateQuery;
import com.sydato.android.schedule.adhoc.util.AdHocScheduleUtil;
import com.sydato.android.schedule.fragment.ScheduleContainerFragment;
import com.sydato.attendees.AsyncTaskNetworkingDataFetch;
import com.sydato.models.User;
import com.sydato.persistence.AdHocScheduleItem;
import com.sydato.persistence.AdHocScheduleItemGuest;
import com.sydato.persistence.MeetingInvitation;
import com.sydato.persistence.MeetingInvitationDao;
import com.sydato.persistence.SchedulePersistence;
import com.sydato.persistence.guide.GuideEvent;
import com.sydato.persistence.guide.GuideTrack;
import com.sydato.persistence.guide.GuideTrackDao;
import com.sydato.sync.messaging.BroadcastMessageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The schedule's arguments and the user's own schedule: the sessions added to My Schedule (and of
 * those needing registration, which are registered and which wait-listed), personal meetings and
 * their reminders.
 */
public final class ScheduleUtil {

    /**
     * The last four names are the stored file and set names, so renaming them would leave the sets
     * already saved on a device unread.
     */
    private static final String ATTENDING_KEY = "isAttending";
    private static final String TRACKS_KEY = "tracks";
    private static final String PREFERENCES = "my_schedule";
    private static final String ADDED = "added";
    private static final String REGISTERED = "registered";
    private static final String WAITLISTED = "waitlisted";

    private ScheduleUtil() {
    }

    public static void setIsAttending(Bundle bundle, boolean isAttending) {
        bundle.putBoolean(ATTENDING_KEY, isAttending);
    }

    /** Whether the schedule shows only the user's own sessions (a true value, or "true" from an address's query). */
    public static boolean isAttending(Bundle arguments) {
        // Reading with get and String.valueOf accepts either a Boolean or a String. true and
        // "TRUE" both give true, and a missing key becomes "null", which parses as false.
        return arguments != null && Boolean.parseBoolean(String.valueOf(arguments.get(ATTENDING_KEY)));
    }

    /** The track ids the schedule is limited to (the "tracks" argument, comma separated), or none for all. */
    public static List<Long> getTracks(Bundle arguments) {
        List<Long> tracks = new ArrayList<>();
        // A null Bundle or a missing or empty value gives an empty list. Each piece is trimmed, so
        // "3, 7" gives [3, 7]. An empty piece, as in "3,,7", or a piece that is not a number
        // throws NumberFormatException.
        String value = arguments == null ? null : arguments.getString(TRACKS_KEY);
        if (!TextUtils.isEmpty(value)) {
            for (String id : value.split(",")) {
                tracks.add(Long.parseLong(id.trim()));
            }
        }
        return tracks;
    }

    /**
     * These three checks each read one set, and a null context answers false (see contains).
     */
    public static boolean isAddedToMySchedule(Context context, long guideId, long eventId) {
        return contains(context, ADDED, guideId, eventId);
    }

    public static boolean isRegistered(Context context, long guideId, long eventId) {
        return contains(context, REGISTERED, guideId, eventId);
    }

    public static boolean isOnWaitlist(Context context, long guideId, long eventId) {
        return contains(context, WAITLISTED, guideId, eventId);
    }

    /**
     * Adds a guide's session to My Schedule. A session that needs registration is registered, or
     * on its wait list as the server placed the user.
     */
    public static void addToMySchedule(Context context, long guideId, GuideEvent event, boolean waitlisted) {
        // Every set change goes into this one editor and is applied once. Each set is read only
        // once here, because with reads the stored values and not the editor's pending ones.
        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putStringSet(ADDED, with(context, ADDED, guideId, event.getId(), true));
        // A session that needs no registration only joins ADDED, and its registration sets stay as
        // they were.
        if (event.getRegistrationRequired()) {
            // Registered and wait-listed exclude each other. For example, with waitlisted false
            // the key goes into REGISTERED and is removed from WAITLISTED, which moves a user off
            // the wait list.
            String set = waitlisted ? WAITLISTED : REGISTERED;
            String other = waitlisted ? REGISTERED : WAITLISTED;
            editor.putStringSet(set, with(context, set, guideId, event.getId(), true));
            editor.putStringSet(other, with(context, other, guideId, event.getId(), false));
        }
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so an isAddedToMySchedule call right after this sees the change.
        editor.apply();
    }

    /** Removes a guide's session from My Schedule, with its registration or wait-list place. */
    public static void removeFromMySchedule(Context context, long guideId, long eventId) {
        // Removing a key a set does not hold leaves that set unchanged, so this works for sessions
        // never added or never needing registration.
        preferences(context).edit()
                .putStringSet(ADDED, with(context, ADDED, guideId, eventId, false))
                .putStringSet(REGISTERED, with(context, REGISTERED, guideId, eventId, false))
                .putStringSet(WAITLISTED, with(context, WAITLISTED, guideId, eventId, false))
                .apply();
    }

    /** The session's tracks that have a colour. */
    public static List<GuideTrack> getColoredTracks(GuideEvent session, GuideTrackDao dao) {
        // Track ids come from trackIds and keep its order. An id the DAO can't load, or a track
        // whose colour is null or empty, is skipped, so the list may be empty.
        List<GuideTrack> tracks = new ArrayList<>();
        for (Long id : EventsForDateQuery.Companion.trackIds(session)) {
            GuideTrack track = dao.load(id);
            if (track != null && !TextUtils.isEmpty(track.getColor())) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    /** Stores a new personal meeting; the item then holds its new id. */
    public static void insertAdHocScheduleItem(Context context, AdHocScheduleItem item) {
        SchedulePersistence.getSession(context).getAdHocScheduleItemDao().insert(item);
    }

    /**
     * Stores the changed meeting under its id. {@code synced} is true when the server's copy is
     * being stored, which leaves nothing for the next sync to send.
     */
    public static void updateAdHocScheduleItem(Context context, AdHocScheduleItem item, boolean synced) {
        // With synced false the edited flag stays as the caller set it, so a local change is still
        // sent by the next sync.
        if (synced) {
            item.setEdited(false);
        }
        SchedulePersistence.getSession(context).getAdHocScheduleItemDao().update(item);
    }

    /** How long before the start the reminder goes off, in words; a negative value is no reminder. */
    public static String getAlarmText(int minutes, Context context) {
        // The largest whole unit is chosen. 2880 gives 2 days, 120 gives 2 hours, and 90 stays 90
        // minutes. Days are checked before hours because 1440 also divides by 60.
        Resources resources = context.getResources();
        if (minutes < 0) {
            return resources.getString(R.string.NO_REMINDER);
        } else if (minutes == 0) {
            return resources.getString(R.string.REMINDER_AT_START);
        } else if (minutes % (60 * 24) == 0) {
            int days = minutes / (60 * 24);
            // The count is passed twice: once to choose the plural form and once as the format
            // argument.
            return resources.getQuantityString(R.plurals.REMINDER_DAYS_BEFORE, days, days);
        } else if (minutes % 60 == 0) {
            int hours = minutes / 60;
            return resources.getQuantityString(R.plurals.REMINDER_HOURS_BEFORE, hours, hours);
        }
        return resources.getQuantityString(R.plurals.REMINDER_MINUTES_BEFORE, minutes, minutes);
    }

    /** Deletes a personal meeting: it is hidden here and, at the next sync, on the server. */
    public static void deleteEvent(Context context, AdHocScheduleItem item) {
        // Hidden hides the meeting here, and edited keeps it marked for upload. Passing synced
        // false to updateAdHocScheduleItem keeps that flag set.
        item.setHidden(true);
        item.setEdited(true);
        updateAdHocScheduleItem(context, item, false);
        // The broadcast goes out only after the row is stored, so listeners that reload see the
        // meeting hidden. The sync starts after that.
        new BroadcastMessageManager(context).sendMessage(ScheduleContainerFragment.MY_SCHEDULE_ITEM);
        AdHocScheduleUtil.syncUpDown(context);
    }

    /** The stored invitations to the meeting, or null without a meeting. */
    public static List<MeetingInvitation> getAllRelevantInvitations(Context context, AdHocScheduleItem item) {
        // No item, or no meeting id, gives null. A meeting with no stored invitations gives an
        // empty list instead, so callers must handle both.
        if (item == null || item.getMeetingId() == null) {
            return null;
        }
        return SchedulePersistence.getSession(context).getMeetingInvitationDao().queryBuilder()
                .where(MeetingInvitationDao.Properties.MeetingId.eq(item.getMeetingId())).list();
    }

    /** The guests as users, from the guide's attendees last fetched (a guest not fetched is known by id only). */
    public static List<User> getUsersFromCache(Context context, List<AdHocScheduleItemGuest> guests, String productIdentifier) {
        // The result has one user per guest, in guest order, and a null guest list gives an empty
        // list. Each guest id is narrowed to int for the attendee cache and the User constructor.
        List<User> users = new ArrayList<>();
        if (guests != null) {
            for (AdHocScheduleItemGuest guest : guests) {
                User user = AsyncTaskNetworkingDataFetch.getCachedAttendee(productIdentifier, (int) guest.getGuestId());
                users.add(user != null ? user : new User((int) guest.getGuestId(), null, null, null, null));
            }
        }
        return users;
    }

    /** A session's key: session ids repeat across guides. */
    private static String key(long guideId, long eventId) {
        // For example, guide 12 and session 345 give the key "12/345".
        return guideId + "/" + eventId;
    }

    private static boolean contains(Context context, String set, long guideId, long eventId) {
        // A null context returns false before preferences is reached, and a set never written
        // reads as empty.
        return context != null && preferences(context).getStringSet(set, new HashSet<>()).contains(key(guideId, eventId));
    }

    private static Set<String> with(Context context, String set, long guideId, long eventId, boolean present) {
        // The set is copied because the instance getStringSet returns must not be changed in
        // place. A new set is also what lets the editor store the change.
        Set<String> ids = new HashSet<>(preferences(context).getStringSet(set, new HashSet<>()));
        if (present) {
            ids.add(key(guideId, eventId));
        } else {
            ids.remove(key(guideId, eventId));
        }
        return ids;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

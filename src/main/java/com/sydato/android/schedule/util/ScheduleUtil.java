package com.sydato.android.schedule.util;

import android.content.Context;
import android.content.res.Resources;

import com.sydato.android.R;
import com.sydato.persistence.AdHocScheduleItem;
import com.sydato.persistence.SchedulePersistence;

/**
 * The user's schedule: personal meetings and their reminders.
 */
public class ScheduleUtil {

    /** Stores a new personal meeting; the item then holds its new id. */
    public static void insertAdHocScheduleItem(Context context, AdHocScheduleItem item) {
        SchedulePersistence.getSession(context).getAdHocScheduleItemDao().insert(item);
    }

    /**
     * Stores the changed meeting under its id. {@code synced} is true when the server's copy is
     * being stored, which leaves nothing for the next sync to send.
     */
    public static void updateAdHocScheduleItem(Context context, AdHocScheduleItem item, boolean synced) {
        if (synced) {
            item.setEdited(false);
        }
        SchedulePersistence.getSession(context).getAdHocScheduleItemDao().update(item);
    }

    /** How long before the start the reminder goes off, in words; a negative value is no reminder. */
    public static String getAlarmText(int minutes, Context context) {
        Resources resources = context.getResources();
        if (minutes < 0) {
            return resources.getString(R.string.NO_REMINDER);
        } else if (minutes == 0) {
            return resources.getString(R.string.REMINDER_AT_START);
        } else if (minutes % (60 * 24) == 0) {
            int days = minutes / (60 * 24);
            return resources.getQuantityString(R.plurals.REMINDER_DAYS_BEFORE, days, days);
        } else if (minutes % 60 == 0) {
            int hours = minutes / 60;
            return resources.getQuantityString(R.plurals.REMINDER_HOURS_BEFORE, hours, hours);
        }
        return resources.getQuantityString(R.plurals.REMINDER_MINUTES_BEFORE, minutes, minutes);
    }
}

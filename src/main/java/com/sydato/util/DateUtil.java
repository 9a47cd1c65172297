/*
 * Checks calendar dates and formats dates in the user's locale; Joda-Time is used only to parse
 * timestamps, and java.util types everywhere else.
 */
package com.sydato.util;

import org.joda.time.DateTime;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/** Date checks and localized date and time texts. */
public final class DateUtil {

    private DateUtil() {
    }

    /** A date or date-time as the backend writes it (ISO 8601, e.g. "2024-03-05T09:00:00"). */
    public static DateTime builderTimeStringToDateTime(String time) {
        // Malformed text makes Joda-Time throw IllegalArgumentException, and a time without an
        // offset is read in the default time zone.
        return DateTime.parse(time);
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // Both days are taken in the default time zone. The year is compared too, because 1
        // January of 2023 and of 2024 share DAY_OF_YEAR 1.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String getLocalizedDateString(Context context, Date date) {
        return android.text.format.DateFormat.getLongDateFormat(context).format(date);
    }

    public static String getLocalizedTimeString(Context context, Date date) {
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }
}

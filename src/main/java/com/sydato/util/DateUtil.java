package com.sydato.util;

import org.joda.time.DateTime;

public class DateUtil {

    /** A date or date-time as the backend writes it (ISO 8601, e.g. "2024-03-05T09:00:00"). */
    public static DateTime builderTimeStringToDateTime(String time) {
        return DateTime.parse(time);
    }
}

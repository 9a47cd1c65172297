/*
 * Gson fills these fields from the summary object of a guide's document. Any field may be missing,
 * which leaves it null, or false for sharing.
 */
package com.sydato.persistence.guideset.guide;

import org.joda.time.DateTimeZone;

/** What a guide tells of itself before it is opened: names, dates, place and cover. */
public class GuideSummary {

    private String shortName;
    private String coverPath;
    private String iconPath;
    private String location;
    private String startDate;
    private String endDate;
    private String timezone;
    /**
     * Public and without a getter, unlike the other fields.
     */
    public boolean sharing;

    public String getShortName() {
        return shortName;
    }

    /** The cover image's path inside the guide's bundle, or null when it has none. */
    public String getCoverPath() {
        return coverPath;
    }

    /** The icon's path inside the guide's bundle, or null when it has none. */
    public String getIconPath() {
        return iconPath;
    }

    public String getLocation() {
        return location;
    }

    /** The first day, as yyyy-MM-dd, or null. */
    public String getStartDate() {
        return startDate;
    }

    /** The last day, as yyyy-MM-dd, or null. */
    public String getEndDate() {
        return endDate;
    }

    /** The guide's time zone id, or null for UTC. */
    public String getTimezone() {
        return timezone;
    }

    /** The guide's time zone, in which its schedule's times are given. */
    public DateTimeZone getDateTimeZone() {
        // A null id gives UTC. An id that Joda-Time does not know makes forID throw
        // IllegalArgumentException.
        return timezone == null ? DateTimeZone.UTC : DateTimeZone.forID(timezone);
    }
}

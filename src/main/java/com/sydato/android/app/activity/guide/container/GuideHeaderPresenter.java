/*
 * Builds the guide header's texts and images from the guide's summary, its venue record and its
 * bundle: a title, a place, a date range and two icon sets.
 */
package com.sydato.android.app.activity.guide.container;

import android.content.Context;
import android.text.TextUtils;

import com.sydato.models.ImageSet;
import com.sydato.persistence.GuideBundle;
import com.sydato.persistence.VenuePersistence;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.guideset.guide.GuideSummary;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** What the guide's header says: its name, where (venue or location) and when (its dates). */
public class GuideHeaderPresenter {

    private final Guide guide;
    private final GuideBundle bundle;
    private final VenuePersistence venuePersistence;

    public GuideHeaderPresenter(Guide guide, GuideBundle bundle, VenuePersistence venuePersistence) {
        this.guide = guide;
        this.bundle = bundle;
        this.venuePersistence = venuePersistence;
    }

    public String getTitle() {
        return guide.getName();
    }

    /** The venue, or else the guide's location; null when it has neither. */
    public String getSubtitle1(Context context) {
        String venue = venuePersistence.getVenueName(guide.getGuideId());
        // A null or empty venue name falls back to the summary's location.
        return !TextUtils.isEmpty(venue) ? venue : guide.getSummary().getLocation();
    }

    /** The guide's days ("May 6, 2030 – May 8, 2030", or one day); null when it has none. */
    public String getSubtitle2(Context context) {
        GuideSummary summary = guide.getSummary();
        Date start = parse(summary.getStartDate());
        // Both days parse to midnight UTC; a bad or missing end day shows the start alone.
        Date end = parse(summary.getEndDate());
        if (start == null) {
            return null;
        }
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Formats in the same UTC zone used for parsing, so the device's zone can't shift a day;
        // e.g. midnight UTC would otherwise show as the previous day at UTC−5.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (end == null || end.equals(start)) {
            return format.format(start);
        }
        return format.format(start) + " – " + format.format(end);
    }

    private static Date parse(String day) {
        if (TextUtils.isEmpty(day)) {
            return null;
        }
        // A new format on every call, since a SimpleDateFormat isn't thread-safe to share;
        // Locale.US keeps the pattern from depending on the device's locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(day);
        } catch (ParseException e) {
            // Unparseable text counts as no date.
            return null;
        }
    }

    /** The guide's own icon, from its bundle. */
    public ImageSet getIconRawSet() {
        String path = guide.getSummary().getIconPath();
        // A guide without an icon path gives an ImageSet built on null.
        return new ImageSet(path == null ? null : bundle.getFile(path));
    }

    /** The icon shown when the guide has none of its own. */
    public ImageSet getIconSet() {
        return guide.getIcon();
    }
}

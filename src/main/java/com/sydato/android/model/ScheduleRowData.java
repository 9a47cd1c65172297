/*
 * Display values for one schedule row, mostly fixed at construction as preformatted texts and
 * dates. The session, its registration state and the personal meeting with its invitation are set
 * afterwards through the setters. Calling setAdHocScheduleItem turns the row into a
 * personal-meeting row. Rows group under sticky headers by headerId.
 */
package com.sydato.android.model;

import com.sydato.persistence.AdHocScheduleItem;
import com.sydato.persistence.MeetingInvitation;
import com.sydato.persistence.guide.GuideEvent;

import java.util.Date;
import java.util.List;

/** One row of a day's schedule list: a session (or a personal meeting) as the row shows it. */
public class ScheduleRowData {

    private long guideId;
    /**
     * A session's id, or the meeting's id on personal rows.
     */
    private long eventId;
    private String eventTitleString;
    /**
     * LoadItems puts the all-day label or a short time here; the end text is null for all-day
     * items and for items with no end.
     */
    private String eventStartTimeString;
    private String eventEndTimeString;
    private String locationText;
    private String headerTextString;
    /**
     * LoadItems sets -1 for all-day and last-day rows and the start's minutes since midnight
     * otherwise, so rows group by start minute.
     */
    private long headerId;
    private List<Integer> trackColorsList;
    private boolean adHocEvent;
    /**
     * A session's own flag; LoadItems always gives personal rows false.
     */
    private boolean allowAdd;
    private boolean allDay;
    /**
     * True on the day a multi-day item ends, when it did not also start that day.
     */
    private boolean lastDayOfMultiDay;
    private Date startDate;
    /**
     * May be null on personal rows whose meeting has no end.
     */
    private Date endDate;
    private GuideEvent guideEvent;
    private EventLimitedData eventLimitedData;
    private AdHocScheduleItem adHocScheduleItem;
    private MeetingInvitation meetingInvitation;

    public ScheduleRowData(long guideId, long eventId, String eventTitleString, String eventStartTimeString,
                           String eventEndTimeString, String locationText, String headerTextString, long headerId,
                           List<Integer> trackColorsList, boolean allowAdd, boolean allDay, boolean lastDayOfMultiDay,
                           Date startDate, Date endDate) {
        this.guideId = guideId;
        this.eventId = eventId;
        this.eventTitleString = eventTitleString;
        this.eventStartTimeString = eventStartTimeString;
        this.eventEndTimeString = eventEndTimeString;
        this.locationText = locationText;
        this.headerTextString = headerTextString;
        this.headerId = headerId;
        this.trackColorsList = trackColorsList;
        this.allowAdd = allowAdd;
        this.allDay = allDay;
        this.lastDayOfMultiDay = lastDayOfMultiDay;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getGuideId() {
        return guideId;
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventTitleString() {
        return eventTitleString;
    }

    public String getEventStartTimeString() {
        return eventStartTimeString;
    }

    public String getEventEndTimeString() {
        return eventEndTimeString;
    }

    public String getLocationText() {
        return locationText;
    }

    /** The sticky header's text; parts separated by "•". */
    public String getHeaderTextString() {
        return headerTextString;
    }

    /** Rows with the same id share a header. */
    public long getHeaderId() {
        return headerId;
    }

    /** The colours of the session's tracks, or null when it has none. */
    public List<Integer> getTrackColorsList() {
        return trackColorsList;
    }

    public boolean isAdHocEvent() {
        return adHocEvent;
    }

    /** A row of someone else's meeting that the user has not yet answered. */
    public boolean isMeetingInvitation() {
        // Accepted or rejected invitations, and the user's own meetings with no invitation, give
        // false.
        return meetingInvitation != null && MeetingInvitation.PENDING.equals(meetingInvitation.getStatus());
    }

    /** The user's invitation, on a row of someone else's meeting. */
    public MeetingInvitation getMeetingInvitation() {
        return meetingInvitation;
    }

    /** The personal meeting of an ad hoc or invitation row. */
    public AdHocScheduleItem getAdHocScheduleItem() {
        return adHocScheduleItem;
    }

    /** Makes this a row of a personal meeting, with the user's invitation when the meeting is someone else's. */
    public void setAdHocScheduleItem(AdHocScheduleItem item, MeetingInvitation invitation) {
        // Also marks the row as ad hoc for good; invitation is null for the user's own meetings.
        adHocEvent = true;
        adHocScheduleItem = item;
        meetingInvitation = invitation;
    }

    public boolean isPresetSchedule() {
        // Always false here, and no field changes it.
        return false;
    }

    public boolean getAllowAdd() {
        return allowAdd;
    }

    public boolean getAllDay() {
        return allDay;
    }

    public boolean getLastDayOfMultiDay() {
        return lastDayOfMultiDay;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Null until set; LoadItems sets it on session rows only, so personal rows keep null.
     */
    public GuideEvent getGuideEvent() {
        return guideEvent;
    }

    public void setGuideEvent(GuideEvent guideEvent) {
        this.guideEvent = guideEvent;
    }

    /**
     * Null until set; LoadItems gives every row one, and personal rows one that needs no
     * registration.
     */
    public EventLimitedData getEventLimitedData() {
        return eventLimitedData;
    }

    public void setEventLimitedData(EventLimitedData eventLimitedData) {
        this.eventLimitedData = eventLimitedData;
    }
}

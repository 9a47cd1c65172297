/*
 * Holds one session row as stored, with its start, end and registration times as local text, and
 * turns those texts into instants on demand. A caller must call initDates with the guide's zone
 * before getStartDate or getEndDate, which stay null until then. The getLocal methods parse the
 * text afresh on every call. GuideEventDao fills the package-private fields directly.
 */
package com.sydato.persistence.guide;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Date;

/**
 * A session of a guide's schedule (table GUIDE_EVENT). Its times are the guide's local times, as
 * "yyyy-MM-dd HH:mm"; {@link #initDates} turns them into instants in the guide's time zone.
 */
public class GuideEvent {

    /**
     * Parses the date followed by hours and minutes, with no seconds and no zone. Text in any
     * other shape makes parsing throw IllegalArgumentException.
     */
    public static final DateTimeFormatter LOCAL_TIME = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");

    Long id;
    String name;
    String description;
    String startTime;
    String endTime;
    boolean allDay;
    /**
     * Defaults to true, the same as the column's DEFAULT 1, so it stays true unless set otherwise.
     */
    boolean allowAdd = true;
    Long locationId;
    String trackIds;
    boolean registrationRequired;
    String registrationOpens;
    Integer spotsRemaining;
    boolean waitlist;
    String videoUrl;

    /**
     * transient keeps these derived values out of serialization, Gson's included. initDates
     * recomputes them.
     */
    private transient Date startDate;
    private transient Date endDate;

    public GuideEvent() {
    }

    public GuideEvent(Long id, String name, String description, String startTime, String endTime, boolean allDay,
                      boolean allowAdd, Long locationId, String trackIds, boolean registrationRequired,
                      String registrationOpens, Integer spotsRemaining, boolean waitlist, String videoUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
        this.allDay = allDay;
        this.allowAdd = allowAdd;
        this.locationId = locationId;
        this.trackIds = trackIds;
        this.registrationRequired = registrationRequired;
        this.registrationOpens = registrationOpens;
        this.spotsRemaining = spotsRemaining;
        this.waitlist = waitlist;
        this.videoUrl = videoUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean getAllDay() {
        return allDay;
    }

    public boolean getAllowAdd() {
        return allowAdd;
    }

    public Long getLocationId() {
        return locationId;
    }

    /** The ids of the session's tracks, comma separated, or null. */
    public String getTrackIds() {
        return trackIds;
    }

    public boolean getRegistrationRequired() {
        return registrationRequired;
    }

    /** When registration opens, in the guide's local time, or null when it is open. */
    public String getRegistrationOpens() {
        return registrationOpens;
    }

    /** The places left, or null when the session has no limit. */
    public Integer getSpotsRemaining() {
        return spotsRemaining;
    }

    /**
     * Changes only this object. The stored row keeps its old count until the entity is written
     * back.
     */
    public void setSpotsRemaining(Integer spotsRemaining) {
        this.spotsRemaining = spotsRemaining;
    }

    public boolean getWaitlist() {
        return waitlist;
    }

    /** The address of the session's video, or null when it has none. */
    public String getVideoUrl() {
        return videoUrl;
    }

    public LocalDateTime getLocalStart() {
        // startTime is NOT NULL in the table. A null or malformed value makes this parse throw.
        return LocalDateTime.parse(startTime, LOCAL_TIME);
    }

    /** The local end, or null when the session has none. */
    public LocalDateTime getLocalEnd() {
        return endTime == null ? null : LocalDateTime.parse(endTime, LOCAL_TIME);
    }

    /** Sets the session's start and end instants from its local times in the given zone. */
    public void initDates(DateTimeZone zone) {
        // Example: a local start of 09:30 in a zone at UTC+2 gives the instant 07:30 UTC. A local
        // time that falls in the zone's daylight-saving gap has no instant, and toDateTime then
        // throws IllegalInstantException.
        startDate = getLocalStart().toDateTime(zone).toDate();
        LocalDateTime end = getLocalEnd();
        // A session with no end keeps endDate null, so callers must check it.
        endDate = end == null ? null : end.toDateTime(zone).toDate();
    }

    /** The start instant that {@link #initDates} set. */
    public Date getStartDate() {
        return startDate;
    }

    /** The end instant that {@link #initDates} set, or null. */
    public Date getEndDate() {
        return endDate;
    }
}

/*
 * An entity with one field for each column of its table. AdHocScheduleItemDao fills it through the
 * setters when it reads a row, reads it through the getters when it binds a statement, and
 * attaches the ScheduleDaoSession after a load or insert. The guest list is the only state that is
 * not in the row. It is queried through that session by this item's id on first access and kept
 * until resetGuestList clears it.
 */
package com.sydato.persistence;

import org.greenrobot.greendao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * A personal meeting ("ad hoc" schedule item) the user made in a guide, stored in the schedule
 * database (greenDAO entity). {@code clientId} names it on the device and {@code builderId} on the
 * server; {@code edited} marks a local change that the next sync sends up.
 */
public class AdHocScheduleItem {

    /**
     * Null until the item is inserted; the DAO then sets it from the new row id, and hasKey
     * reports whether it is set.
     */
    private Long id;
    private String clientId;
    /**
     * Boxed so an item without a user stores NULL.
     */
    private Integer userId;
    /**
     * Primitive, matching a NOT NULL column; it defaults to 0 on an item built with the
     * no-argument constructor.
     */
    private int guideId;
    private String productIdentifier;
    private String title;
    private String description;
    /**
     * This flag, hidden and edited are stored as 1 or 0 in NOT NULL integer columns.
     */
    private boolean allDay;
    /**
     * Start, end and received times are stored as epoch milliseconds, and null is stored as NULL.
     */
    private Date startTime;
    private Date endTime;
    /**
     * A whole number of minutes, stored NOT NULL, so 0 is the value when none is set.
     */
    private int reminderMinutesBefore;
    /**
     * May hold null here, although the getter returns "" in that case.
     */
    private String externalLink;
    private boolean hidden;
    private Long builderId;
    private Long meetingId;
    private Long locationId;
    private String locationName;
    private String locationDescription;
    private boolean edited;
    private Date received;

    /**
     * Null means not loaded yet; getGuestList fills it and resetGuestList empties it.
     */
    private List<AdHocScheduleItemGuest> guestList;

    /** Used to resolve relations. */
    private transient ScheduleDaoSession daoSession;

    /**
     * Used by the DAO's readEntity, which then sets every field from the cursor.
     */
    public AdHocScheduleItem() {
    }

    /**
     * The parameters follow the column order of the table.
     */
    public AdHocScheduleItem(Long id, String clientId, Integer userId, int guideId, String productIdentifier,
                             String title, String description, boolean allDay, Date startTime, Date endTime,
                             int reminderMinutesBefore, String externalLink, boolean hidden, Long builderId,
                             Long meetingId, Long locationId, String locationName, String locationDescription,
                             boolean edited, Date received) {
        this.id = id;
        this.clientId = clientId;
        this.userId = userId;
        this.guideId = guideId;
        this.productIdentifier = productIdentifier;
        this.title = title;
        this.description = description;
        this.allDay = allDay;
        this.startTime = startTime;
        this.endTime = endTime;
        this.reminderMinutesBefore = reminderMinutesBefore;
        this.externalLink = externalLink;
        this.hidden = hidden;
        this.builderId = builderId;
        this.meetingId = meetingId;
        this.locationId = locationId;
        this.locationName = locationName;
        this.locationDescription = locationDescription;
        this.edited = edited;
        this.received = received;
    }

    /**
     * Called by the DAO's attachEntity; an item that was never passed a session throws from
     * getGuestList.
     */
    public void __setDaoSession(ScheduleDaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }

    public Integer getUserId() { return userId; }
    public void setUserId(Integer userId) { this.userId = userId; }

    public int getGuideId() { return guideId; }
    public void setGuideId(int guideId) { this.guideId = guideId; }

    public String getProductIdentifier() { return productIdentifier; }
    public void setProductIdentifier(String productIdentifier) { this.productIdentifier = productIdentifier; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public boolean getAllDay() { return allDay; }
    public void setAllDay(boolean allDay) { this.allDay = allDay; }

    public Date getStartTime() { return startTime; }
    public void setStartTime(Date startTime) { this.startTime = startTime; }

    public Date getEndTime() { return endTime; }
    public void setEndTime(Date endTime) { this.endTime = endTime; }

    public int getReminderMinutesBefore() { return reminderMinutesBefore; }
    public void setReminderMinutesBefore(int reminderMinutesBefore) { this.reminderMinutesBefore = reminderMinutesBefore; }

    /** Never null: an item without a conference link holds "". */
    public String getExternalLink() { return externalLink == null ? "" : externalLink; }
    public void setExternalLink(String externalLink) { this.externalLink = externalLink; }

    public boolean getHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public Long getBuilderId() { return builderId; }
    public void setBuilderId(Long builderId) { this.builderId = builderId; }

    public Long getMeetingId() { return meetingId; }
    public void setMeetingId(Long meetingId) { this.meetingId = meetingId; }

    public Long getLocationId() { return locationId; }
    public void setLocationId(Long locationId) { this.locationId = locationId; }

    public String getLocationName() { return locationName; }
    public void setLocationName(String locationName) { this.locationName = locationName; }

    public String getLocationDescription() { return locationDescription; }
    public void setLocationDescription(String locationDescription) { this.locationDescription = locationDescription; }

    public boolean getEdited() { return edited; }
    public void setEdited(boolean edited) { this.edited = edited; }

    public Date getReceived() { return received; }
    public void setReceived(Date received) { this.received = received; }

    /**
     * To-many relationship, resolved on first access (and after a call to resetGuestList).
     * Throws DaoException on an item that was never stored or loaded.
     */
    public List<AdHocScheduleItemGuest> getGuestList() {
        if (guestList == null) {
            // Reads the field once, so the check and the query use the same session.
            final ScheduleDaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock. Two threads may both query, and only the first
            // result is kept, with the other discarded.
            List<AdHocScheduleItemGuest> guestListNew =
                    daoSession.getAdHocScheduleItemGuestDao()._queryAdHocScheduleItem_GuestList(id);
            synchronized (this) {
                // Checked again inside the lock, so a list set by another thread in the meantime
                // is not replaced.
                if (guestList == null) {
                    guestList = guestListNew;
                }
            }
        }
        // Returns the cached list itself, so changes the caller makes to it show in later calls
        // until resetGuestList.
        return guestList;
    }

    /** Resets the to-many relationship, so that the next get loads it afresh. */
    public synchronized void resetGuestList() {
        // Synchronized to pair with the guarded assignment in getGuestList.
        guestList = null;
    }
}

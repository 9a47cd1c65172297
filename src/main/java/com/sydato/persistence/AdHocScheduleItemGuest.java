/*
 * Holds one row of the guest table: a database id that stays null until the row is inserted, the
 * id of the schedule item the guest belongs to, and the guest's user id.
 */
package com.sydato.persistence;

/**
 * One guest (a user id) invited to an {@link AdHocScheduleItem} (greenDAO entity).
 */
public class AdHocScheduleItemGuest {

    private Long id;
    private Long scheduleItemId;
    /**
     * This is a primitive, like the NOT NULL GUEST_ID column, so it always has a value and reads 0
     * until it is set.
     */
    private long guestId;

    public AdHocScheduleItemGuest() {
    }

    public AdHocScheduleItemGuest(Long id, Long scheduleItemId, long guestId) {
        this.id = id;
        this.scheduleItemId = scheduleItemId;
        this.guestId = guestId;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public Long getScheduleItemId() { return scheduleItemId; }
    public void setScheduleItemId(Long scheduleItemId) { this.scheduleItemId = scheduleItemId; }

    public long getGuestId() { return guestId; }
    public void setGuestId(long guestId) { this.guestId = guestId; }
}

/*
 * Immutable registration state of one session. getCanRegister combines the opening time, fullness
 * and the wait list into one answer.
 */
package com.sydato.android.model;

import org.joda.time.DateTime;

/** A session's registration state: whether it needs registration, when that opens, and whether places are left. */
public class EventLimitedData {

    /**
     * getCanRegister does not read this flag.
     */
    private final boolean registrationRequired;
    private final DateTime eventRegistrationTime;
    private final boolean eventFull;
    private final boolean waitList;

    public EventLimitedData(boolean registrationRequired, DateTime eventRegistrationTime, boolean eventFull, boolean waitList) {
        this.registrationRequired = registrationRequired;
        this.eventRegistrationTime = eventRegistrationTime;
        this.eventFull = eventFull;
        this.waitList = waitList;
    }

    public boolean getRegistrationRequired() {
        return registrationRequired;
    }

    /** When registration opens, or null when it is open. */
    public DateTime getEventRegistrationTime() {
        return eventRegistrationTime;
    }

    public boolean isEventFull() {
        return eventFull;
    }

    public boolean getWaitList() {
        return waitList;
    }

    /** Registration is open and a place, or the wait list, is left. */
    public boolean getCanRegister() {
        // Open when no time is set or the time is now or past; isAfterNow compares against the
        // clock on every call.
        boolean open = eventRegistrationTime == null || !eventRegistrationTime.isAfterNow();
        // Once open, a full session without a wait list gives false, while a full one with a wait
        // list, or one not full, gives true.
        return open && (!eventFull || waitList);
    }
}

/*
 * capacity is a boxed Integer so that it can be null; unboxing it into an int without a check
 * throws NullPointerException.
 */
package com.sydato.models.scanning;

/** How many attendees are checked into a session, and how many it holds (null: no limit). */
public class SessionCapacityUpdate {

    private int verifiedCount;
    private Integer capacity;

    public int getVerifiedCount() {
        return verifiedCount;
    }

    public Integer getCapacity() {
        return capacity;
    }
}

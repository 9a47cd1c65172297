/*
 * Holds one pickable interest, read-only after loading; its id is a long, while
 * Attendee.getInterests lists interest ids as Integers.
 */
package com.sydato.models;

/** An interest attendees of a guide can pick. */
public class Interest {
    private long id;
    private String name;
    private String color;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** #RRGGBB, or null. */
    public String getColor() {
        return color;
    }
}

/*
 * Holds one GUIDE_TRACK row: an id, a name and a colour, in package-private fields that
 * GuideTrackDao fills and reads directly when it maps rows.
 */
package com.sydato.persistence.guide;

/** A track of a guide's schedule (table GUIDE_TRACK): a named, optionally coloured group of sessions. */
public class GuideTrack {

    Long id;
    String name;
    String color;

    /**
     * Leaves every field null.
     */
    public GuideTrack() {
    }

    public GuideTrack(Long id, String name, String color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The track's colour as "#RRGGBB", or null when it has none. */
    public String getColor() {
        return color;
    }
}

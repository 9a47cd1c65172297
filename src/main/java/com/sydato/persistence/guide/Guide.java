/*
 * Holds the single guide row that GuideDao reads and writes. The fields are package-private so the
 * DAO sets them directly, including the id it assigns after an insert.
 */
package com.sydato.persistence.guide;

/** The guide's own row in its database (table GUIDE): its names and venue. */
public class Guide {

    Long id;
    String name;
    String shortName;
    String venue;

    /**
     * An empty row, with every field null.
     */
    public Guide() {
    }

    public Guide(Long id, String name, String shortName, String venue) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.venue = venue;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    /** Where the guide's event takes place, or null. */
    public String getVenue() {
        return venue;
    }
}

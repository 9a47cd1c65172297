/*
 * Holds one guide place with its id, name and description. Unlike the other guide entities, its
 * fields are private, so GuideLocationDao goes through the getters and setters. The class can be
 * written with Java serialization.
 */
package com.sydato.persistence.guide;

import java.io.Serializable;

/**
 * A place of the guide (a room, a hall, a booth), stored in the guide's database (greenDAO entity).
 */
public class GuideLocation implements Serializable {

    private Long id;
    private String name;
    private String description;

    /**
     * An empty place, with every field null.
     */
    public GuideLocation() {
    }

    public GuideLocation(Long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}

/*
 * Holds an album's id and its guide's id; only the id can be read back.
 */
package com.sydato.survey.model;

/** A media album of a guide; a video answer is the id of the album that holds the video. */
public class Album {

    private int id;
    private int guide;

    public Album(int id, int guide) {
        this.id = id;
        this.guide = guide;
    }

    public int getId() {
        return id;
    }
}

/*
 * A media record as Gson reads it: its id and its address.
 */
package com.sydato.survey.model;

/** An uploaded file of an album. */
public class Media {

    private int id;
    private String url;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}

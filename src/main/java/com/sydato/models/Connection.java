/*
 * Holds one connection read-only: its id as a long, and the other user's id as an int, like
 * User.getId.
 */
package com.sydato.models;

/** The current user's connection with another user. */
public class Connection {
    private long id;
    private int user;

    public long getId() {
        return id;
    }

    /** The id of the other user. */
    public int getUser() {
        return user;
    }
}

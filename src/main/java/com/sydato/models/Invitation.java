/*
 * Holds one invitation read-only: its id as a long, and the sender and recipient as int user ids
 * like User.getId.
 */
package com.sydato.models;

/** A pending connection invitation from one user to another. */
public class Invitation {
    private long id;
    private int sender;
    private int recipient;

    public long getId() {
        return id;
    }

    public int getSender() {
        return sender;
    }

    public int getRecipient() {
        return recipient;
    }
}

package com.sydato.attendees;

/**
 * Body of a connection invitation: who is invited, in which guide, and from where in the app.
 */
public class InvitationPayload {
    private final int recipient;
    private final long guide;
    private final String connectionMethod;

    public InvitationPayload(int recipient, long guide, String connectionMethod) {
        this.recipient = recipient;
        this.guide = guide;
        this.connectionMethod = connectionMethod;
    }
}

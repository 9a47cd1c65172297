/*
 * Holds a single string set once in the constructor; the class has no getter or setter.
 */
package com.sydato.attendees;

/**
 * Body of an invitation acceptance: from where in the app it was accepted.
 */
public class AcceptInvitationPayload {
    private final String connectionMethod;

    public AcceptInvitationPayload(String connectionMethod) {
        this.connectionMethod = connectionMethod;
    }
}

/*
 * Carries one attendee as loaded for a guide: the User fields it inherits, the ids of the
 * interests they picked, and where they stand with the current user. The status and the invitation
 * and connection ids have setters, while interests is read-only, so a screen can change the
 * relation on the object after it is loaded.
 */
package com.sydato.models;

import java.util.List;

/**
 * A user in a guide's attendee list, with the ids of their interests and where they stand with
 * the current user.
 */
public class Attendee extends User {
    /**
     * A legacy user id equal to this string means the older account is not known.
     */
    public static final String LEGACY_USER_ID_UNKNOWN = "unknown";

    /**
     * No setter, so it is null unless loading filled it; check before iterating.
     */
    private List<Integer> interests;
    private ConnectionStatus connectionStatus;
    private Long invitationId;
    private Long connectionId;

    public Attendee() {
    }

    public List<Integer> getInterests() {
        return interests;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    /** The pending invitation between the two, either way. */
    public Long getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(Long invitationId) {
        this.invitationId = invitationId;
    }

    public Long getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(Long connectionId) {
        this.connectionId = connectionId;
    }

    /** NONE: not connected; OUTBOUND: invited by the current user; INBOUND: invited them; ACTIVE: connected. */
    public enum ConnectionStatus {
        NONE, OUTBOUND, INBOUND, ACTIVE
    }
}

/*
 * One invitation row holds a database id, the meeting, the invited user and a status string;
 * PENDING, ACCEPTED and REJECTED are the values the class defines. Outside this package only the
 * status can be changed. The id is set through package-private methods that the DAO uses.
 */
package com.sydato.persistence;

/**
 * A user's invitation to a personal meeting ({@link AdHocScheduleItem#getMeetingId()}), with the
 * user's answer (greenDAO entity of the schedule database).
 */
public class MeetingInvitation {

    public static final String PENDING = "PENDING";
    public static final String ACCEPTED = "ACCEPTED";
    public static final String REJECTED = "REJECTED";

    private Long id;
    private Long meetingId;
    private Integer userId;
    private String status;

    public MeetingInvitation() {
    }

    public MeetingInvitation(Long id, Long meetingId, Integer userId, String status) {
        this.id = id;
        this.meetingId = meetingId;
        this.userId = userId;
        this.status = status;
    }

    /**
     * The public id is an int. An invitation not yet inserted (null id) reads 0, and a stored id
     * is narrowed from long to int.
     */
    public int getId() {
        return id == null ? 0 : id.intValue();
    }

    /**
     * The raw id, where null means there is no row yet. The DAO uses it for binding and key
     * checks.
     */
    Long getIdOrNull() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    public Long getMeetingId() {
        return meetingId;
    }

    public Integer getUserId() {
        return userId;
    }

    /** PENDING, ACCEPTED or REJECTED. */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

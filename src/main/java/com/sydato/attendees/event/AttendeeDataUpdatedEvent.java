package com.sydato.attendees.event;

/** Posted when the signed-in user's attendee data for a guide has been fetched again. */
public class AttendeeDataUpdatedEvent {
}

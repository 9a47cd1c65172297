package com.sydato.persistence.spaces.events;

/** Posted (sticky) when a space's data changed. */
public class SpacesUpdatedEvent {
}

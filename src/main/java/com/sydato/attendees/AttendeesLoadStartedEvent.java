package com.sydato.attendees;

import com.sydato.util.eventbus.Event;

public class AttendeesLoadStartedEvent extends Event {
}

package com.sydato.persistence.events;

import com.sydato.util.eventbus.Event;

/** Posted when the set of downloaded guides changes. */
public class GuideSetUpdated extends Event {
}

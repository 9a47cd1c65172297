package com.sydato.persistence.events;

/** Posted when a guide has been downloaded, updated or removed. */
public class GuideSetUpdated {
}

package com.sydato.util.eventbus;

import org.greenrobot.eventbus.EventBus;

/** An app event, sent through the default EventBus. */
public abstract class Event {

    public void post() {
        EventBus.getDefault().post(this);
    }

    public void postSticky() {
        EventBus.getDefault().postSticky(this);
    }
}

package com.sydato.util.eventbus;

import org.greenrobot.eventbus.EventBus;

/** Base of the app's EventBus events: each posts itself on the default bus. */
public class Event {

    public void post() {
        EventBus.getDefault().post(this);
    }

    public void postSticky() {
        EventBus.getDefault().postSticky(this);
    }
}

/*
 * Events post themselves to the default EventBus. A sticky post is also kept for subscribers that
 * register later.
 */
package com.sydato.util.eventbus

import org.greenrobot.eventbus.EventBus

/** Base of the app's EventBus events: each posts itself on the default bus. */
open class Event {
    fun post() {
        EventBus.getDefault().post(this)
    }

    fun postSticky() {
        EventBus.getDefault().postSticky(this)
    }
}

/*
 * Reacts to a finished space update by posting one sticky event. It posts only when the update
 * changed data, the space is the current one, and the activity is not finishing. Because the event
 * is sticky, it also reaches subscribers that register after it is posted.
 */
package com.sydato.android.spaces

import android.app.Activity
import com.sydato.persistence.Space
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.persistence.spaces.events.SpacesUpdatedEvent
import com.sydato.persistence.spaces.update.SpaceUpdater
import org.greenrobot.eventbus.EventBus

/**
 * Tells the open guide's screen that its current space changed (a sticky SpacesUpdatedEvent), so
 * it can take the new theme.
 */
class CurrentGuideUpdateListener(private val activity: Activity) : SpaceUpdater.Listener {

    override fun onSpaceUpdateComplete(space: Space, updated: Boolean) {
        if (updated && space.uid == SpacesManager.get().currentSpace.uid && !activity.isFinishing) {
            EventBus.getDefault().postSticky(SpacesUpdatedEvent())
        }
    }
}

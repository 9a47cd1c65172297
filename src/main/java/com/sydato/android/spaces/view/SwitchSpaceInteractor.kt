/*
 * Sets the space as current in SpacesManager, starts HomeActivity for its uid, and then reports
 * the uid to the listener, all in one synchronous call. The listener therefore hears of completion
 * as soon as the activity is requested, not when it appears.
 */
package com.sydato.android.spaces.view

import android.content.Context
import com.sydato.android.home.HomeActivity
import com.sydato.persistence.Space
import com.sydato.persistence.spaces.SpacesManager

/** Switches the app to a space: makes it current and shows its home screen. */
class SwitchSpaceInteractor(private val context: Context, private val listener: SwitchSpaceListener) {

    interface SwitchSpaceListener {
        fun onCancelSSOFlow()
        fun onSpaceSwitchComplete(space: String?)
    }

    fun switchSpace(space: Space) {
        SpacesManager.get().setCurrentSpace(space.uid)
        context.startActivity(HomeActivity.makeIntent(context, space.uid, null))
        listener.onSpaceSwitchComplete(space.uid)
    }
}

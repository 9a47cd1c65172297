/*
 * Switches to a space once its update check finishes, whether or not the check changed anything.
 * It prefers the copy that SpacesManager holds under the same uid, which carries any refreshed
 * data, and falls back to the given space when the manager has none.
 */
package com.sydato.android.spaces

import android.content.Context
import com.sydato.android.spaces.view.SwitchSpaceInteractor
import com.sydato.persistence.Space
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.persistence.spaces.update.SpaceUpdater

/** Opens a space once its update check has brought its newest data. */
class LaunchSpaceUpdateListener(context: Context, listener: SwitchSpaceInteractor.SwitchSpaceListener) : SpaceUpdater.Listener {

    private val interactor = SwitchSpaceInteractor(context, listener)

    override fun onSpaceUpdateComplete(space: Space, updated: Boolean) {
        interactor.switchSpace(SpacesManager.get().getSpace(space.uid) ?: space)
    }
}

package com.sydato.android.spaces.search

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.sydato.android.R
import com.sydato.android.spaces.LaunchSpaceUpdateListener
import com.sydato.android.spaces.view.SpaceIconView
import com.sydato.android.spaces.view.SwitchSpaceInteractor
import com.sydato.bindableadapter.Bindable
import com.sydato.common.presenter_utils.DebugLogger
import com.sydato.models.Subspace
import com.sydato.persistence.Space
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.persistence.spaces.update.SpaceUpdater
import com.sydato.persistence.spaces.update.SpacesApi
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.theme.NotAppThemeThemeable
import com.sydato.util.router.UriLauncher

class SubspaceItemView : LinearLayout, Bindable<Subspace>, NotAppThemeThemeable, SwitchSpaceInteractor.SwitchSpaceListener {

    val manager = SpacesManager.get()
    private var space: Subspace? = null
    /**
     * Set only in openSpace, right before the update check that uses it.
     */
    private lateinit var launchSpace: Space
    private val spaceUpdater: SpaceUpdater

    /**
     * The only constructor needs an AttributeSet, as layout inflation provides, and each row
     * builds its own API client and updater.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val api = RetrofitProvider.newBuilderApi(SpacesApi::class.java)
        spaceUpdater = SpaceUpdater(api, LaunchSpaceUpdateListener(context, this), DebugLogger())
    }

    override fun onCancelSSOFlow() {}

    /**
     * The cast means the view must be created with an Activity context, or it throws
     * ClassCastException.
     */
    override fun onSpaceSwitchComplete(space: String?) {
        (context as Activity).finish()
    }

    override fun bindObject(space: Subspace) {
        findViewById<SpaceIconView>(R.id.spaceIcon).setSpace(space)
        findViewById<TextView>(R.id.spaceName).text = space.name
        this.space = space

        // A uid already stored locally gives the "open" label and action, and any other uid gives
        // "get". The button and the whole row both receive the listener on every bind, so a reused
        // row drops its earlier action.
        if (manager.spaceExists(space.uid)) {
            findViewById<ComponentButton>(R.id.spaceActionButton).text = resources.getString(R.string.OPEN_BUTTON)
            findViewById<ComponentButton>(R.id.spaceActionButton).setOnClickListener { openSpace() }
            this.setOnClickListener { openSpace() }
        } else {
            findViewById<ComponentButton>(R.id.spaceActionButton).text = resources.getString(R.string.GET)
            findViewById<ComponentButton>(R.id.spaceActionButton).setOnClickListener { fetchSpace() }
            this.setOnClickListener { fetchSpace() }
        }
    }

    private fun fetchSpace() {
        // The uid is handed to the URI router, and the search screen is then closed.
        UriLauncher.launch("gb://space/${space?.uid}", context)
        (context as Activity).finish()
    }

    private fun openSpace() {
        // The space is looked up at click time, not bind time, so it reflects the stored spaces
        // when the user taps.
        launchSpace = SpacesManager.get().getSpace(space?.uid)
        spaceUpdater.checkForUpdate(launchSpace)
    }
}

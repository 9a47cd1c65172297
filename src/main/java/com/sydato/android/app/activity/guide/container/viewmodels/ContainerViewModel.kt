/*
 * A ViewModel with one nullable guide, null until setGuide is called and replaced by each later
 * call.
 */
package com.sydato.android.app.activity.guide.container.viewmodels

import androidx.lifecycle.ViewModel
import com.sydato.persistence.guideset.guide.Guide

/** Keeps the open guide across the container's configuration changes. */
class ContainerViewModel : ViewModel() {

    private var guide: Guide? = null

    fun setGuide(guide: Guide) {
        this.guide = guide
    }
}

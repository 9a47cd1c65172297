/*
 * The list is built once, at construction, from the guides stored for the space that is current at
 * that moment, and nothing here refreshes it later. The shared delegate binds each HomeGuide to a
 * GuideRowView inflated from view_guide_row.
 */
package com.sydato.android.home.list

import com.sydato.android.R
import com.sydato.android.home.feed.view.GuideRowView
import com.sydato.bindableadapter.Delegate
import com.sydato.bindableadapter.DelegateAdapter
import com.sydato.persistence.guideset.GuideSet
import com.sydato.persistence.home.HomeGuide
import com.sydato.persistence.spaces.SpacesManager

/** The My guides feed: every guide of the current space downloaded on this device. */
class MyGuidesFeedAdapter : DelegateAdapter<HomeGuide>(guideRowDelegate()) {

    init {
        setItems(GuideSet.forSpace(SpacesManager.get().currentSpace.uid).map { HomeGuide.of(it) })
    }
}

/**
 * This delegate is internal and shared, so the search adapter draws the same rows as the feed.
 */
internal fun guideRowDelegate() = Delegate(HomeGuide::class.java, GuideRowView::class.java, R.layout.view_guide_row)

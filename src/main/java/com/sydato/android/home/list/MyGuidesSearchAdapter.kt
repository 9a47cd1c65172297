/*
 * getResultSet only computes the matches and never sets the adapter's items itself. Matching
 * ignores case, and an empty query matches every guide.
 */
package com.sydato.android.home.list

import com.sydato.bindableadapter.DelegateAdapter
import com.sydato.persistence.guideset.GuideSet
import com.sydato.persistence.home.HomeGuide

/** My guides search results: the downloaded guides whose names hold the query. */
class MyGuidesSearchAdapter : DelegateAdapter<HomeGuide>(guideRowDelegate()) {

    fun getResultSet(query: String, spaceUid: String): List<HomeGuide> =
        GuideSet.forSpace(spaceUid).map { HomeGuide.of(it) }.filter { it.name.contains(query, ignoreCase = true) }
}

/*
 * Both views build a presenter on a new GuidesApi and differ only in isGlobalGuideSearch, which
 * each init block copies into the presenter's globalSearch.
 */
package com.sydato.android.home.search

import android.content.Context
import android.util.AttributeSet
import com.sydato.persistence.home.GuidesApi
import com.sydato.rest.rest.RetrofitProvider

/** The Find guides page of the guides of every space. */
class GlobalGuideSearchPageView(context: Context, attrs: AttributeSet?) :
    GuideSearchPageView(context, attrs, GuideSearchPageViewPresenter(RetrofitProvider.newBuilderApi(GuidesApi::class.java))) {

    override val isGlobalGuideSearch = true

    /**
     * Kotlin runs this block after the superclass constructor and after the isGlobalGuideSearch
     * initializer above it, so the presenter gets the subclass's value.
     */
    init {
        presenter.globalSearch = isGlobalGuideSearch
    }
}

/** The Find guides page of the current space's guides. */
class SpaceGuideSearchPageView(context: Context, attrs: AttributeSet?) :
    GuideSearchPageView(context, attrs, GuideSearchPageViewPresenter(RetrofitProvider.newBuilderApi(GuidesApi::class.java))) {

    override val isGlobalGuideSearch = false

    /**
     * The same ordering applies here, so the presenter is set to search only the current space.
     */
    init {
        presenter.globalSearch = isGlobalGuideSearch
    }
}

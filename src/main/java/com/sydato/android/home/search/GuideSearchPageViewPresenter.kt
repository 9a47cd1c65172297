/*
 * The two modes differ only in the space argument: null searches every space, and the current
 * space's uid limits the search to that space.
 */
package com.sydato.android.home.search

import com.sydato.models.PaginatedResponse
import com.sydato.persistence.home.GuidesApi
import com.sydato.persistence.home.HomeGuide
import com.sydato.persistence.spaces.SpacesManager
import retrofit2.Call

/** Searches the backend's guides: of every space, or of the current space only. */
class GuideSearchPageViewPresenter(private val api: GuidesApi) : PagedSearchPresenter<HomeGuide>() {

    interface View : PagedSearchPresenter.View<HomeGuide>

    /**
     * Defaults to global. Each page view sets it in its init block.
     */
    var globalSearch = true

    /**
     * The current space is read on every request, so a space change applies from the next page or
     * search onward.
     */
    override fun request(query: String, page: Int): Call<PaginatedResponse<HomeGuide>> =
        api.searchGuides(query, if (globalSearch) null else SpacesManager.get().currentSpace.uid, page)
}

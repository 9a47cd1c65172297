/*
 * Unlike the guide search, this search never takes a space filter. The query and page go straight
 * to searchSpaces, and paging and cancelling come from PagedSearchPresenter.
 */
package com.sydato.android.home.search

import com.sydato.models.PaginatedResponse
import com.sydato.models.Subspace
import com.sydato.persistence.spaces.update.SpacesApi
import retrofit2.Call

/** Searches the backend's spaces. */
class SpaceSearchPageViewPresenter(private val api: SpacesApi) : PagedSearchPresenter<Subspace>() {

    interface View : PagedSearchPresenter.View<Subspace>

    override fun request(query: String, page: Int): Call<PaginatedResponse<Subspace>> = api.searchSpaces(query, page)
}

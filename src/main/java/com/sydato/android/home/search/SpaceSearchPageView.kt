/*
 * A search page listing subspaces that match a query. Search, cancel and listener calls are
 * forwarded to SpaceSearchPageViewPresenter. Through the View interface, the presenter sets,
 * appends or clears rows in a DelegateAdapter that renders SubspaceItemView items. A
 * PaginatorHelper built on the same presenter is attached to the recycler after inflation.
 * setItems switches between the list and the empty-state container.
 */
package com.sydato.android.home.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView
import com.sydato.android.R
import com.sydato.android.home.searchcontainer.SearchPage
import com.sydato.android.home.searchcontainer.SearchPageListener
import com.sydato.android.spaces.search.SubspaceItemView
import com.sydato.android.util.PaginatorHelper
import com.sydato.bindableadapter.Delegate
import com.sydato.bindableadapter.DelegateAdapter
import com.sydato.models.Subspace
import com.sydato.persistence.spaces.update.SpacesApi
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.themeable.ChameleonGBFrameLayout
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView

class SpaceSearchPageView(context: Context,
                          attrs: AttributeSet?,
                          val presenter: SpaceSearchPageViewPresenter) : ChameleonGBFrameLayout(context, attrs), SearchPage, SpaceSearchPageViewPresenter.View {

    /**
     * The constructor used by layout inflation creates the presenter with a SpacesApi from
     * RetrofitProvider; the primary constructor accepts any presenter.
     */
    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs,
            SpaceSearchPageViewPresenter(RetrofitProvider.newBuilderApi(SpacesApi::class.java)))

    val spaceDelegate = Delegate(Subspace::class.java, SubspaceItemView::class.java, R.layout.view_space_search_item)

    val adapter = DelegateAdapter<Subspace>(spaceDelegate)

    /**
     * Created on first access, whether from onFinishInflate or from a presenter-triggered cancel
     * or refresh.
     */
    val paginator: PaginatorHelper<Subspace> by lazy {
        PaginatorHelper(presenter, 5)
    }

    /**
     * Binds the presenter at construction time, before inflation has added any child views.
     */
    init {
        presenter.setView(this)
    }

    // Child views are looked up on every access
    private val recyclerView: GuidebookRecyclerView
        get() = findViewById(R.id.recyclerView)
    private val emptyStateContainer: NestedScrollView
        get() = findViewById(R.id.emptyStateContainer)

    /**
     * Appends rows without changing the list or empty-state visibility; only setItems toggles
     * those.
     */
    override fun addItems(spaces: List<Subspace>) {
        adapter.addItems(spaces)
    }

    override fun cancel() {
        presenter.cancel()
    }

    override fun cancelPaginator() {
        paginator.cancel()
    }

    override fun clear() {
        adapter.clear()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        recyclerView.adapter = adapter
        paginator.attach(recyclerView)
    }

    override fun refreshPaginator() {
        paginator.refresh()
    }

    override fun search(query: String) {
        presenter.search(query)
    }

    /**
     * Replaces all rows. An empty list shows the empty-state container and hides the recycler; a
     * non-empty list does the reverse.
     */
    override fun setItems(spaces: List<Subspace>) {
        adapter.setItems(spaces)
        emptyStateContainer.visibility = if (spaces.isEmpty()) View.VISIBLE else View.GONE
        recyclerView.visibility = if (spaces.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun setListener(listener: SearchPageListener) {
        presenter.setListener(listener)
    }

}

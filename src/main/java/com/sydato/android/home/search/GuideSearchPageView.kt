/*
 * Hosts a search results page: a recycler view fed by a DelegateAdapter that mixes guide rows, a
 * passphrase suggestion row and a keyline divider. The presenter does the searching. It receives
 * this view in init and calls back setItems for a fresh result set and addItems for further pages
 * loaded through the paginator attached in onFinishInflate. setItems also switches between the
 * list and a no-matches message that quotes the presenter's current query.
 */
package com.sydato.android.home.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.sydato.android.R
import com.sydato.android.home.searchcontainer.SearchPage
import com.sydato.android.home.searchcontainer.SearchPageListener
import com.sydato.android.util.PaginatorHelper
import com.sydato.bindableadapter.BindableViewHolder
import com.sydato.bindableadapter.Delegate
import com.sydato.bindableadapter.DelegateAdapter
import com.sydato.persistence.home.HomeGuide
import com.sydato.ui.themeable.ChameleonGBFrameLayout
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView

abstract class GuideSearchPageView(
    context: Context,
    val attrs: AttributeSet?,
    val presenter: GuideSearchPageViewPresenter)
        : ChameleonGBFrameLayout(context, attrs), SearchPage, GuideSearchPageViewPresenter.View {

    protected abstract val isGlobalGuideSearch: Boolean

    val guideDelegate = GuideDelegate()

    val passphraseDelegate = Delegate(PassphraseSuggestionItem::class.java, PassphraseSuggestionView::class.java, R.layout.view_search_passphrase_suggestion)
    val keylineDelegate = Delegate(KeylineItem::class.java, KeylineItemView::class.java, R.layout.view_guide_search_keyline)

    val adapter = DelegateAdapter<Any>(guideDelegate, passphraseDelegate, keylineDelegate)

    /**
     * Built on first use, which is the attach call in onFinishInflate, with the presenter passed
     * in.
     */
    val paginator by lazy { PaginatorHelper<HomeGuide>(presenter, 5) }

    init {
        presenter.setView(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<GuidebookRecyclerView>(R.id.recyclerView).adapter = adapter
        paginator.attach(findViewById<GuidebookRecyclerView>(R.id.recyclerView))
    }

    override fun search(query: String) {
        presenter.search(query)
    }

    override fun setItems(guides: List<HomeGuide>) {
        adapter.setItems(guides)
        // With two or more guides the suggestion goes at index 2 and the keyline at index 3, right
        // after the first two guides. With exactly one guide both are appended after it, and with
        // none nothing is added.
        when {
            guides.size >= 2 -> {
                adapter.addItem(PASSPHRASE_SUGGESTION_INDEX, PassphraseSuggestionItem())
                adapter.addItem(3, KeylineItem())
            }
            guides.isNotEmpty() -> {
                adapter.addItem(PassphraseSuggestionItem())
                adapter.addItem(KeylineItem())
            }
        }
        // Passing true hides the empty-state container, so any result hides it and an empty list
        // shows it.
        setEmptyStateMsg(guides.isNotEmpty())
        findViewById<GuidebookRecyclerView>(R.id.recyclerView).visibility = if (guides.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun addItems(guides: List<HomeGuide>) {
        adapter.addItems(guides)
    }

    override fun cancel() {
        presenter.cancel()
    }

    // for interface
    override fun cancelPaginator() {
        paginator.cancel()
    }

    // for interface
    override fun refreshPaginator() {
        paginator.refresh()
    }

    override fun clear() {
        adapter.clear()
    }

    override fun setListener(listener: SearchPageListener) {
        presenter.setListener(listener)
    }

    private fun setEmptyStateMsg(showEmptyState: Boolean) {
        if (showEmptyState) {
            findViewById<NestedScrollView>(R.id.emptyStateContainer).visibility = View.GONE
        } else {
            findViewById<NestedScrollView>(R.id.emptyStateContainer).visibility = View.VISIBLE
            val msg = context.getString(R.string.NO_MATCHES_FOUND)
            findViewById<TextView>(R.id.primaryEmptyStateMsg).text = String.format(msg, presenter.currentQuery)
        }
    }

    companion object {
        const val PASSPHRASE_SUGGESTION_INDEX = 2
    }

    class GuideDelegate : Delegate<HomeGuide, GuideSearchItemView>(HomeGuide::class.java, GuideSearchItemView::class.java, R.layout.view_global_search_guide_item) {
        override fun onBindViewHolder(holder: BindableViewHolder<HomeGuide, GuideSearchItemView>?, guide: HomeGuide?, position: Int, size: Int) {
            super.onBindViewHolder(holder, guide, position, size)
            // holder is taken as non-null here, and the keyline inset depends on the row's
            // position and the list size.
            holder!!.getItemView().setKeylineMargin(shouldInsetKeyline(position, size))
        }

        private fun shouldInsetKeyline(position: Int, size: Int): Boolean {
            // && binds tighter than ||, so the inset is off at positions 1 and 3 for any size and
            // at position 0 only when size is 3. For example, position 2 in a list of 6 keeps the
            // inset.
            return !(size == 3 && position == 0 || position == 1 || position == 3)
        }
    }
}

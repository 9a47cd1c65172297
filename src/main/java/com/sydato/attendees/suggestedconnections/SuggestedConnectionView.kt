/*
 * Hosts the horizontal carousel of suggestion clusters and serves as the presenter's view. init
 * creates a removed-suggestions cache for the current user and guide, then passes the suggestions
 * and previously removed users to the presenter. The presenter calls back setSuggestedConnections
 * and setVisibility. Hide requests posted by rows arrive through EventBus while the view is
 * attached and go to the presenter, which can record them through addRemovedSuggestionToCache.
 */
package com.sydato.attendees.suggestedconnections

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sydato.attendees.R
import com.sydato.models.User
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SuggestedConnectionView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : LinearLayout(context, attrs), SuggestedConnectionPresenter.View {

    private var removedSuggestionsCache: RemovedSuggestionsCache? = null
    private val presenter = SuggestedConnectionPresenter(this@SuggestedConnectionView)
    private val adapter = SuggestedConnectionAdapter()
    /**
     * The primary button colour at 20% alpha, resolved once at construction.
     */
    private val backgroundColor = ColorUtil.adjustAlpha(
            AppThemeUtil.getColor(context, R.color.button_primary_bgd),
            0.2f
    )

    /**
     * Does nothing when init found no current user or guide, so removals made then are not
     * remembered.
     */
    override fun addRemovedSuggestionToCache(user: User) {
        removedSuggestionsCache?.addToRemovedSuggestions(user)
    }

    fun init(suggestedConnections: List<SuggestedConnection>?) {
        val user = GlobalsUtil.CURRENT_USER
        val guide = GlobalsUtil.GUIDE

        if (user != null && guide != null) {
            removedSuggestionsCache = RemovedSuggestionsCache(context, guide, user)
        }

        // Without a cache, the presenter receives null as the list of removed users. The cache is
        // rebuilt on every init call.
        presenter.init(suggestedConnections, removedSuggestionsCache?.removedSuggestions)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RemoveSuggestedConnectionEvent) {
        presenter.removeSuggestedConnection(event.user)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Each adapter item is a whole cluster, drawn as one SuggestedConnectionCardView.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        setBackgroundColor(backgroundColor)
    }

    override fun setSuggestedConnections(suggestedConnections: List<List<SuggestedConnection>>) {
        adapter.setItems(suggestedConnections)
    }

    /**
     * Overloads View.setVisibility(Int) with a Boolean. Hiding also posts
     * HideSuggestedConnectionViewEvent, so subscribers can react when the carousel disappears.
     */
    override fun setVisibility(shouldShowSuggestedConnections: Boolean) {
        if (shouldShowSuggestedConnections) {
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
            HideSuggestedConnectionViewEvent().post()
        }
    }
}

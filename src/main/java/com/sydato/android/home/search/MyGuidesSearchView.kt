/*
 * Shows the current space's guide feed and turns it into a filtered search list while the search
 * field is focused or holds text. The search field reports input to
 * MyGuidesSearchResultsViewPresenter, and the overrides of that presenter's View interface update
 * this page: setSearchResults, setActiveStateIndicator and resetView. Those methods swap the
 * recycler's adapter between a fresh MyGuidesFeedAdapter and the shared search adapter, and show
 * the empty-result messages. resetView returns the page to the unfocused feed. It runs after
 * inflation, on back press, on a space change, and from refreshPage when no search is active.
 * EventBus registration follows attach and detach, so space and guide-set events are handled only
 * while the view is in a window.
 */
package com.sydato.android.home.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.sydato.android.R
import com.sydato.android.feature.alert.AnchorViewInfo
import com.sydato.android.feature.alert.NotificationAlertView
import com.sydato.android.home.event.SpaceDrawerOpenEvent
import com.sydato.android.home.list.MyGuidesFeedAdapter
import com.sydato.android.home.list.MyGuidesSearchAdapter
import com.sydato.android.home.view.HomePage
import com.sydato.android.home.view.HomeWindowInsetsAppBarLayout
import com.sydato.android.home.view.MyGuidesRecyclerView
import com.sydato.android.spaces.view.ComponentTextFieldBoxSearchView
import com.sydato.android.view.HomeBottomNavigationView
import com.sydato.persistence.buildType.Build
import com.sydato.persistence.events.GuideSetUpdated
import com.sydato.persistence.guideset.GuideSet
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.persistence.spaces.events.SpaceChangedEvent
import com.sydato.ui.component.CurrentUserView
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.ui.component.search.SearchViewPresenter
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil
import com.sydato.ui.util.DrawableUtil
import com.sydato.util.DimensionUtil
import com.sydato.util.DisplayUtil
import com.sydato.util.router.UriLauncher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyGuidesSearchView(context: Context, attrs: AttributeSet) : CoordinatorLayout(context, attrs),
        SearchViewPresenter.QueryLengthListener,
        SearchViewPresenter.SearchFocusListener,
        MyGuidesSearchResultsViewPresenter.View,
        HomePage,
        HomeBottomNavigationView.TabSelectionListener {

    /**
     * The presenter keeps a reference back to this view; onFinishInflate registers it as the
     * search field's search listener.
     */
    private val searchResultsPresenter: MyGuidesSearchResultsViewPresenter = MyGuidesSearchResultsViewPresenter(this)
    /**
     * One adapter instance serves every search: it both computes the result set and displays it.
     */
    private val adapter: MyGuidesSearchAdapter = MyGuidesSearchAdapter()

    // Child views are looked up on every access
    private val searchTextField: ComponentTextFieldBoxSearchView
        get() = findViewById(R.id.searchTextField)
    private val toolbar: Toolbar
        get() = findViewById(R.id.toolbar)
    private val searchAppBar: HomeWindowInsetsAppBarLayout
        get() = findViewById(R.id.searchAppBar)
    private val myGuidesRecyclerView: MyGuidesRecyclerView
        get() = findViewById(R.id.myGuidesRecyclerView)
    private val emptySearchResultsMsg: LinearLayout
        get() = findViewById(R.id.emptySearchResultsMsg)
    private val primaryEmptyStateMsg: TextView
        get() = findViewById(R.id.primaryEmptyStateMsg)
    private val secondaryEmptyStateMsg: TextView
        get() = findViewById(R.id.secondaryEmptyStateMsg)
    private val emptyState: SpaceAwareEmptyState
        get() = findViewById(R.id.emptyState)
    private val myGuidesAlertView: NotificationAlertView
        get() = findViewById(R.id.myGuidesAlertView)

    /**
     * INVISIBLE rather than GONE keeps the message's layout space reserved. When there are no
     * results, the text depends on whether the space has any guides at all: with zero guides only
     * the "no guides" subtitle shows; otherwise a "no matches" line shows with the current query,
     * plus a spelling hint.
     */
    private fun refreshEmptySearchResultsMsg(hasResults: Boolean) {
        if (hasResults) {
            emptySearchResultsMsg.visibility = View.INVISIBLE
        } else {
            emptySearchResultsMsg.visibility = View.VISIBLE

            // The guide set is read fresh on every call, so the message reflects the latest
            // GuideSetUpdated state.
            val guidesInSpace = GuideSet.forSpace(SpacesManager.get().getCurrentSpace().getUid())

            if (guidesInSpace.size == 0) {
                primaryEmptyStateMsg.visibility = View.GONE
                secondaryEmptyStateMsg.text = context.getString(R.string.EMPTY_STATE_MY_GUIDES_SUBTITLE)
            } else {
                primaryEmptyStateMsg.visibility = View.VISIBLE
                primaryEmptyStateMsg.text = String.format(context.getString(R.string.NO_MATCHES_FOUND), searchTextField.searchText)
                secondaryEmptyStateMsg.text = context.getString(R.string.HAVE_YOU_SPELLED_IT_CORRECTLY)
            }
        }
    }

    /**
     * Re-runs the current query without animation while a search is active; otherwise falls back
     * to the plain feed.
     */
    private fun refreshPage() {
        if (searchTextField.active) {
            val query = searchTextField.searchText
            setSearchResults(query, false)
        } else {
            resetView()
        }
    }

    /**
     * scheduleLayoutAnimation only plays on the next layout pass, which is why setSearchResults
     * calls this before attaching the adapter.
     */
    private fun runLayoutAnimation() {
        myGuidesRecyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_drop_down)
        myGuidesRecyclerView.scheduleLayoutAnimation()
    }

    /**
     * With no guides the flags are 0, so the toolbar stays pinned. Otherwise it scrolls away and
     * comes back on any upward scroll. The params are reassigned afterwards so the view picks up
     * the change.
     */
    private fun setScrollFlags(isEmpty: Boolean) {
        val layoutParams: AppBarLayout.LayoutParams = toolbar.layoutParams as AppBarLayout.LayoutParams
        layoutParams.scrollFlags = if (isEmpty) 0 else AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        toolbar.layoutParams = layoutParams
    }

    /**
     * A space with no guides hides the search field and shows the empty state instead.
     */
    private fun updateEmptyState() {
        val guidesInSpace = GuideSet.forSpace(SpacesManager.get().getCurrentSpace().getUid())

        setScrollFlags(guidesInSpace.size == 0)

        if (guidesInSpace.size == 0) {
            searchTextField.visibility = View.GONE
            emptyState.visibility = View.VISIBLE
        } else {
            searchTextField.visibility = View.VISIBLE
            emptyState.visibility = View.GONE
        }
    }

    override fun expandAppBar() {
        searchAppBar.setExpanded(true, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }


    /**
     * Returns whether a search was active before the reset, so the caller treats the back press as
     * consumed only when there was a search to close. The reset runs either way.
     */
    override fun onBackPressed(): Boolean {
        val active = searchTextField.active
        resetView()
        return active
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so resetting the views here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SpaceChangedEvent) {
        resetView()
    }

    /**
     * The search field is set up with no debounce delay and a one-character minimum. The listeners
     * are attached before resetView runs the initial reset.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        searchTextField.addSearchListener(searchResultsPresenter)
        searchTextField.addSearchFocusListener(this)
        searchTextField.addQueryLengthListener(this)
        searchTextField.setDebounceMillis(0)
        searchTextField.setMinCharacters(1)

        // Only normal builds get the spaces-drawer button; other builds have no navigation icon.
        if (Build.isNormal(context)) {
            toolbar.navigationIcon = DrawableUtil.tint(context, R.drawable.ic_spaces_filled, R.color.navbar_icon_primary)
            toolbar.navigationContentDescription = context.getString(R.string.SPACES)
            toolbar.setContentInsetsRelative(0, 0)
            toolbar.setNavigationOnClickListener {
                SpaceDrawerOpenEvent().post()
            }
        } else {
            toolbar.navigationIcon = null
        }

        if (Build.isLoginEnabled(context)) {
            toolbar.inflateMenu(R.menu.avatar_menu)

            val currentUserView = toolbar.menu.findItem(R.id.avatarMenu).actionView?.findViewById<CurrentUserView>(R.id.currentUserAvatarView) as CurrentUserView
            currentUserView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

                // Recomputed on every avatar layout change so the alert stays anchored to the
                // avatar. The horizontal margin is the gap from the avatar's content right edge
                // (absolute x + width - right padding) to the display's right edge, in dp, minus
                // 4. Example: a 1080 px display and an avatar at x 960, 96 px wide with 12 px
                // right padding give a content edge at 1044 and a gap of 36 px. At 3 px per dp
                // that is 12 dp, minus 4, so 8 dp.
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    val viewInfo = AnchorViewInfo(
                        alignment = AnchorViewInfo.ALIGNMENT.END,
                        viewRight = right,
                        viewTopOffset = DimensionUtil.dpToPx(v.context.applicationContext, 16f),
                        margin = DimensionUtil.dpToPx(v.context.applicationContext, 24f),
                        size = DimensionUtil.dpToPx(v.context.applicationContext, 34f)
                    )
                    myGuidesAlertView.anchorViewInfo = viewInfo
                    val parentCoords = DisplayUtil.getAbsoluteViewCoords(v)
                    val horizontalMargin = DimensionUtil.pxToDp(
                        context,
                        DisplayUtil.getDisplay(context).width - (parentCoords[0] + v.width - v.paddingRight)
                    ) - 4

                    myGuidesAlertView.horizontalMarginDp = horizontalMargin
                    myGuidesAlertView.refresh(false)
                }
            })
        }

        // Puts the page into its initial feed state once the listeners and toolbar are set up.
        resetView()

        // Opens the home search page of whichever space is current at click time.
        emptyState.button.setOnClickListener {
            val currentSpace = SpacesManager.get().currentSpace
            UriLauncher.launch("gb://space/" + currentSpace.uid + "/home/?page=search", context)
        }
    }

    override fun onKeyboardDeployed() {}

    override fun onKeyboardDismissed() {}

    /**
     * onPageVisible does not restore this directly: refreshPage reaches updateEmptyState only
     * through resetView, when no search is active.
     */
    override fun onPageHidden() {
        emptyState.visibility = View.GONE
    }

    override fun onPageVisible() {
        refreshPage()
    }

    /**
     * Ignores the length argument and reads the text itself; the indicator is on exactly when the
     * text is non-empty.
     */
    override fun onQueryLengthChanged(length: Int) {
        val query = searchTextField.searchText
        setActiveStateIndicator(!query.isEmpty())
    }

    /**
     * Focusing shows the animated result list for an empty query and collapses the app bar to give
     * the results more room.
     */
    override fun onSearchFocused() {
        setSearchResults("", true)
        setActiveStateIndicator(true)
        searchAppBar.setExpanded(false, true)
    }

    override fun resetView() {
        expandAppBar()
        setActiveStateIndicator(false)
        searchTextField.setSearchText(null)
        searchTextField.unfocusEditText()
        // A new feed adapter is created on every reset, replacing the search adapter.
        myGuidesRecyclerView.adapter = MyGuidesFeedAdapter()
        emptySearchResultsMsg.visibility = View.INVISIBLE
        updateEmptyState()
        // Forces a layout pass after the visibility and scroll-flag changes made above.
        requestLayout()
        val bgdColor = AppThemeUtil.getColor(context, R.color.app_bgd)
        myGuidesRecyclerView.setBackgroundColor(ColorUtil.lightenOrDarkenColorByAmount(bgdColor, 0.03f, true))
    }

    override fun setActiveStateIndicator(active: Boolean) {
        searchTextField.setActive(active)
    }

    /**
     * The results are computed for the current space before the adapter is attached. An empty list
     * triggers the empty-result message.
     */
    override fun setSearchResults(query: String, animate: Boolean) {
        val results = adapter.getResultSet(query, SpacesManager.get().currentSpace.uid)
        if (animate) {
            runLayoutAnimation()
        }
        myGuidesRecyclerView.adapter = adapter
        adapter.setItems(results)
        refreshEmptySearchResultsMsg(results.isNotEmpty())
    }

    /**
     * Expanding the app bar as well brings the toolbar and search field back into view along with
     * the first item.
     */
    override fun smoothScrollToTop() {
        myGuidesRecyclerView.smoothScrollToPosition(0)
        expandAppBar()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GuideSetUpdated) {
        refreshPage()
    }

}

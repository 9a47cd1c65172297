/*
 * Hosts the home pages as children of one container and shows one at a time; the bottom navigation
 * picks a page by its item's position in the menu. Launch intents, including those delivered to
 * the running instance, may carry a space uid and a page. The space becomes current, after a
 * backend fetch if this device doesn't have it yet, and the search page selects the Find guides
 * tab. While started, the activity listens on EventBus for requests to open the spaces drawer.
 * Back presses go to the visible page first.
 */
package com.sydato.android.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.sydato.android.R
import com.sydato.android.home.event.SpaceDrawerOpenEvent
import com.sydato.android.home.view.HomePage
import com.sydato.android.spaces.search.SpaceSearchActivity
import com.sydato.android.view.HomeBottomNavigationView
import com.sydato.common.presenter_utils.DebugLogger
import com.sydato.persistence.Space
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.persistence.spaces.update.SpaceUpdater
import com.sydato.persistence.spaces.update.SpacesApi
import com.sydato.rest.rest.RetrofitProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The launcher: the home screen's pages, one a tab of the bottom navigation. Opened with a space
 * (a `gb://space/` link), it makes that space current, fetching it when it is new here; with a
 * page, it shows that page. The pages' spaces button opens the spaces drawer.
 */
class HomeActivity : AppCompatActivity() {

    private lateinit var pages: ViewGroup
    private lateinit var navigation: HomeBottomNavigationView

    /**
     * The first visible child is the current page; null if none is visible.
     */
    private val currentPage: View?
        get() = pages.children.firstOrNull { it.visibility == View.VISIBLE }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        pages = findViewById(R.id.homePages)
        navigation = findViewById(R.id.bottomNavigation)
        // Menu item i shows child i of the pages container, so the menu order and the page order
        // must match.
        navigation.setOnNavigationItemSelectedListener { item ->
            showPage(navigation.menu.children.indexOf(item))
            true
        }
        // Reselecting the current tab scrolls its page to the top when the page supports that.
        navigation.setOnNavigationItemReselectedListener {
            (currentPage as? HomeBottomNavigationView.TabSelectionListener)?.smoothScrollToTop()
        }
        // Showing the first page before handling the intent keeps a page visible even when the
        // intent names none.
        showPage(0)
        handleIntent(intent)
    }

    /**
     * makeIntent's CLEAR_TOP and SINGLE_TOP flags route a new launch to an existing instance
     * through this method, so the intent is handled here as well as in onCreate.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Registered only between start and stop, so drawer requests are handled only while the
        // activity is visible.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /** The spaces drawer: the spaces on this device, to switch to, and the space search. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SpaceDrawerOpenEvent) {
        val spaces = SpacesManager.get().spaces
        // The items are the spaces' names followed by Find a space; e.g. with 3 spaces, items 0 to
        // 2 switch the space and item 3 opens the search.
        AlertDialog.Builder(this)
            .setTitle(R.string.SPACES)
            .setItems((spaces.map { it.name } + getString(R.string.FIND_A_SPACE)).toTypedArray()) { _, which ->
                if (which < spaces.size) SpacesManager.get().setCurrentSpace(spaces[which].uid) else SpaceSearchActivity.start(this)
            }
            .show()
    }

    private fun handleIntent(intent: Intent) {
        // A missing space extra leaves the current space as it is.
        intent.getStringExtra(EXTRA_SPACE_UID)?.let { openSpace(it) }
        // Only the search page value acts; any other value, or none, keeps the current tab.
        if (intent.getStringExtra(EXTRA_PAGE) == PAGE_SEARCH) {
            navigation.selectedItemId = R.id.findGuidesTab
        }
    }

    /** Makes the space current, first fetching it from the backend when it is new here. */
    private fun openSpace(uid: String) {
        if (SpacesManager.get().spaceExists(uid)) {
            SpacesManager.get().setCurrentSpace(uid)
            return
        }
        // An unknown space is fetched through the spaces API and made current when the update
        // completes, whether or not it changed. The Space passed in carries only the uid.
        SpaceUpdater(RetrofitProvider.newBuilderApi(SpacesApi::class.java), object : SpaceUpdater.Listener {
            override fun onSpaceUpdateComplete(space: Space, updated: Boolean) {
                SpacesManager.get().setCurrentSpace(space.uid)
            }
        }, DebugLogger()).checkForUpdate(Space(uid, null))
    }

    private fun showPage(index: Int) {
        pages.children.forEachIndexed { i, page ->
            val visible = i == index
            // Only pages whose visibility actually changes are touched, so onPageVisible and
            // onPageHidden fire once per transition, and re-showing the current page calls
            // neither.
            if (visible != (page.visibility == View.VISIBLE)) {
                page.visibility = if (visible) View.VISIBLE else View.GONE
                (page as? HomePage)?.let { if (visible) it.onPageVisible() else it.onPageHidden() }
            }
        }
    }

    override fun onBackPressed() {
        // A page returning true has handled back; false, or a page that isn't a HomePage, falls
        // through to the default.
        if ((currentPage as? HomePage)?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    companion object {
        private const val EXTRA_SPACE_UID = "spaceUid"
        /**
         * Extra keys read by handleIntent; a null page is still stored and read back as null,
         * leaving the page unchanged.
         */
        private const val EXTRA_PAGE = "page"
        private const val PAGE_SEARCH = "search"

        /** Opens the home screen in the space, on the page ("search" for Find guides) if given. */
        @JvmStatic
        fun makeIntent(context: Context, spaceUid: String, page: String?): Intent =
            Intent(context, HomeActivity::class.java)
                .putExtra(EXTRA_SPACE_UID, spaceUid)
                .putExtra(EXTRA_PAGE, page)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
}

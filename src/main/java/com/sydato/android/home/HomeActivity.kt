package com.sydato.android.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.sydato.android.R
import com.sydato.android.home.view.HomePage
import com.sydato.android.view.HomeBottomNavigationView
import com.sydato.persistence.spaces.SpacesManager

/**
 * The launcher: the home screen's pages, one a tab of the bottom navigation. Opened with a space
 * (a `gb://space/` link), it makes that space current; with a page, it shows that page.
 */
class HomeActivity : AppCompatActivity() {

    private lateinit var pages: ViewGroup
    private lateinit var navigation: HomeBottomNavigationView

    private val currentPage: View?
        get() = pages.children.firstOrNull { it.visibility == View.VISIBLE }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        pages = findViewById(R.id.homePages)
        navigation = findViewById(R.id.bottomNavigation)
        navigation.setOnNavigationItemSelectedListener { item ->
            showPage(navigation.menu.children.indexOf(item))
            true
        }
        navigation.setOnNavigationItemReselectedListener {
            (currentPage as? HomeBottomNavigationView.TabSelectionListener)?.smoothScrollToTop()
        }
        showPage(0)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        intent.getStringExtra(EXTRA_SPACE_UID)?.let { SpacesManager.get().setCurrentSpace(it) }
        if (intent.getStringExtra(EXTRA_PAGE) == PAGE_SEARCH) {
            navigation.selectedItemId = R.id.findGuidesTab
        }
    }

    private fun showPage(index: Int) {
        pages.children.forEachIndexed { i, page ->
            val visible = i == index
            if (visible != (page.visibility == View.VISIBLE)) {
                page.visibility = if (visible) View.VISIBLE else View.GONE
                (page as? HomePage)?.let { if (visible) it.onPageVisible() else it.onPageHidden() }
            }
        }
    }

    override fun onBackPressed() {
        if ((currentPage as? HomePage)?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    companion object {
        private const val EXTRA_SPACE_UID = "spaceUid"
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

package com.sydato.android.home

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.sydato.android.R
import com.sydato.android.home.view.HomePage
import com.sydato.android.view.HomeBottomNavigationView

/**
 * The launcher: the home screen's pages, one a tab of the bottom navigation.
 */
class HomeActivity : AppCompatActivity() {

    private lateinit var pages: ViewGroup

    private val currentPage: View?
        get() = pages.children.firstOrNull { it.visibility == View.VISIBLE }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        pages = findViewById(R.id.homePages)
        val navigation = findViewById<HomeBottomNavigationView>(R.id.bottomNavigation)
        navigation.setOnNavigationItemSelectedListener { item ->
            showPage(navigation.menu.children.indexOf(item))
            true
        }
        navigation.setOnNavigationItemReselectedListener {
            (currentPage as? HomeBottomNavigationView.TabSelectionListener)?.smoothScrollToTop()
        }
        showPage(0)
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
}

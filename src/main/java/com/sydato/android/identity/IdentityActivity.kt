/*
 * Hosts the attendee identity screen, a pager holding a my-code page and a scan page. The starting
 * page comes from saved state or the launch intent. Each onResume rebuilds the pager adapter from
 * the current login state, wires the bottom navigation to switch pages, and reapplies the last
 * captured window insets. Signed-out users get only the scan page and no navigation bar.
 */
package com.sydato.android.identity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowInsets

import androidx.annotation.IntRange

import com.sydato.android.R
import com.sydato.android.identity.util.IdentityPagerAdapter
import com.sydato.android.identity.view.IdentityBottomNavigationView
import com.sydato.android.identity.view.IdentityStackViewPager
import com.sydato.module_common.activity.GuideActivity
import com.sydato.persistence.util.GlobalsUtil

import kotlinx.android.synthetic.main.activity_identity_scanner.*

/**
 * Displays Attendee Identity Scanner / QR code, switches between two views
 */
class IdentityActivity : GuideActivity() {

    // Set in onCreate from saved state or the intent, then updated by bottom navigation taps.
    private var currentPage: Int = -1
    // Holds the last insets the pager received, so onResume can push them into the freshly built
    // pages.
    private var currentInsets: WindowInsets? = null

    override fun usesChameleon(): Boolean = true

    override fun isTranslucentStatus(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity_scanner)
        currentPage = if (savedInstanceState != null) {
            savedInstanceState.getInt(CURRENT_PAGE_KEY)
        } else {
            // A launch through start(context) adds no extra, so this falls back to the my-code
            // page.
            intent.getIntExtra(CURRENT_PAGE_KEY, PAGE_MY_CODE)
        }

        // Returns the insets unchanged; the listener only records them.
        identityViewPager.setOnApplyWindowInsetsListener { _, insets ->
            currentInsets = insets
            insets
        }

    }

    override fun onPause() {
        super.onPause()
        identityViewPager.onPause()
    }

    override fun onResume() {
        super.onResume()

        val isLoggedIn = GlobalsUtil.CURRENT_USER != null

        // A new adapter is built on every resume, so a login or logout since the last pause
        // changes the page count.
        identityViewPager.adapter = IdentityPagerAdapter(guide, isLoggedIn)

        identityBottomNavigationView.apply {
            if (isLoggedIn) {
                setOnNavigationItemSelectedListener { menuItem ->
                    when (menuItem.itemId) {
                        R.id.myCode -> {
                            currentPage = PAGE_MY_CODE
                            identityViewPager.setCurrentPage(currentPage)
                            // The bar is opaque over the my-code page and translucent over the
                            // scan page.
                            identityBottomNavigationView.setTranslucent(false)
                        }
                        R.id.scanCode -> {
                            currentPage = PAGE_SCAN_CODE
                            identityViewPager.setCurrentPage(currentPage)
                            identityBottomNavigationView.setTranslucent(true)
                        }
                    }
                    true
                }

                selectedItemId = if (currentPage == PAGE_MY_CODE) {
                    R.id.myCode
                } else {
                    R.id.scanCode
                }

                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // When signed out, the only page is scan at index 0, so index PAGE_SCAN_CODE is not
        // applied.
        if (currentPage == PAGE_SCAN_CODE && isLoggedIn) {
            identityViewPager.setCurrentPage(currentPage)
            identityBottomNavigationView.setSelectedItemId(R.id.scanCode)
        }

        currentInsets?.let { identityViewPager.onApplyWindowInsets(it) }

        identityViewPager.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the pager's page rather than currentPage, so it reflects the page actually shown.
        outState.putInt(CURRENT_PAGE_KEY, identityViewPager.currentPage)
    }

    companion object {

        val PAGE_MY_CODE = 0
        val PAGE_SCAN_CODE = 1

        val CURRENT_PAGE_KEY = "currentPage"

        fun start(context: Context) {
            context.startActivity(Intent(context, IdentityActivity::class.java))
        }

        fun start(context: Context, @IntRange(from = 0, to = 1) page: Int) {
            val launchIntent = Intent(context, IdentityActivity::class.java)
            launchIntent.putExtra(CURRENT_PAGE_KEY, page)
            context.startActivity(launchIntent)
        }
    }


}

/*
 * Supplies the identity pager's pages. When signed in, position 0 is the my-code view and position
 * 1 is the scan view. When signed out, the scan view is the only page, at position 0.
 */
package com.sydato.android.identity.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.sydato.android.R
import com.sydato.android.identity.view.IdentityMyCodeView
import com.sydato.android.identity.view.IdentityScanView
import com.sydato.persistence.guideset.guide.Guide

class IdentityPagerAdapter(val guide: Guide, val loggedIn: Boolean) : PagerAdapter() {

    override fun getCount(): Int = if (loggedIn) 2 else 1

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)

        val view: View

        if (loggedIn && position == 0) {
            view = inflater.inflate(R.layout.identity_page_my_code, container, false) as IdentityMyCodeView
            view.setGuide(guide)
        } else {
            view = inflater.inflate(R.layout.identity_page_scan, container, false) as IdentityScanView
            view.setGuide(guide)
            if (loggedIn) {
                // Leaves room for the bottom navigation bar, which is shown only when signed in.
                view.setInsetBottom(view.resources.getDimensionPixelSize(R.dimen.toolbar_height))
            }
            view.loggedIn = loggedIn
        }

        container.addView(view)

        return view
    }

    /**
     * instantiateItem returns the view itself as the key, so an equality check matches each page
     * to its view.
     */
    override fun isViewFromObject(view: View, key: Any): Boolean = view == key

}

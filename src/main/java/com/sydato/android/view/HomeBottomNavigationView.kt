/*
 * A BottomNavigationView built from layout attributes, declaring a listener type for scrolling a
 * tab's content back to the top.
 */
package com.sydato.android.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView

class HomeBottomNavigationView(context: Context, attrs: AttributeSet) : BottomNavigationView(context, attrs) {

    interface TabSelectionListener {
        fun smoothScrollToTop()
    }
}

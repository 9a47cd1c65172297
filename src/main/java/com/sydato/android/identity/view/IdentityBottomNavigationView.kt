/*
 * Switches the tab bar's background between the theme's R.color.navbar_bgd and a partly
 * see-through version of that colour. The colour is read from the theme again on each call.
 */
package com.sydato.android.identity.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sydato.android.R
import com.sydato.ui.util.AppThemeUtil

/** The identity screen's tabs; over the camera (scan page) its background lets the preview show. */
class IdentityBottomNavigationView(context: Context, attrs: AttributeSet) : BottomNavigationView(context, attrs) {

    fun setTranslucent(translucent: Boolean) {
        val color = AppThemeUtil.getColor(context, R.color.navbar_bgd)
        // Keeps the colour's red, green and blue bytes and sets its alpha byte to 0x99, so
        // 0xFF112233 becomes 0x99112233.
        setBackgroundColor(if (translucent) color and 0x00FFFFFF or (0x99 shl 24) else color)
    }
}

/*
 * A plain view that fills itself with the theme's R.color.navbar_bgd once, when created, hiding
 * whatever lies beneath it.
 */
package com.sydato.android.identity.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.sydato.android.R
import com.sydato.ui.util.AppThemeUtil

/** Covers the QR code while the privacy disclaimer has not been dismissed. */
class QRMaskView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    init {
        setBackgroundColor(AppThemeUtil.getColor(context, R.color.navbar_bgd))
    }
}

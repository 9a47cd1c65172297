/*
 * Lays out a guide setup screen inside a relative layout. When it is inflated, it shows the
 * loading overlay without animation, dims the background, caps the content frame's width and gives
 * that frame a rounded outline. Callers then switch the overlay with setLoading and pass the
 * guide, URL and listener to setupWebView. setupWebView loads the web view and shows or hides the
 * guide header based on orientation and screen size.
 */
package com.sydato.android.privacy

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.sydato.android.R
import com.sydato.android.home.view.GuideTitleView
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.util.DimBackgroundUtil
import com.sydato.ui.util.RoundedCornerOutlineProvider
import com.sydato.util.ActivityUtil
import me.dm7.barcodescanner.core.DisplayUtils
import kotlin.math.min

class GuideSetupView(context: Context, attrs: AttributeSet)
    : RelativeLayout(context, attrs) {

    private val maxWidth = 800f
    private val maxScreenWidth: Float
    private val contentWidth: Int

    init {
        // Ninety percent of the display width in pixels, read once when the view is constructed.
        maxScreenWidth = context.resources.displayMetrics.widthPixels * 0.9f
        // The width is capped at 800 pixels. A 1080-pixel display gives 972, so 800 is used, while
        // a 720-pixel display gives 648.
        contentWidth = min(maxWidth, maxScreenWidth).toInt()
    }

    // Hide the header in landscape (except on large tablets) and always on small screens
    private fun shouldHideHeader(): Boolean {
        val isLandscape = DisplayUtils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE
        val largeTabletLandscapeMode = ActivityUtil.isLargeTabletLandscapeMode(context)
        val smallScreen = ActivityUtil.isSmallScreen(context)
        // && binds tighter than ||, so this reads as (landscape and not large-tablet landscape) or
        // small screen. A small screen hides the header in either orientation.
        return isLandscape && !largeTabletLandscapeMode || smallScreen
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).also {
            it.setAnimateVisibilityChanges(false)
            // The overlay is visible from inflation onward, so the screen starts out loading until
            // setLoading(false) is called.
            it.show()
        }

        background = DimBackgroundUtil.getAppBgdDimDrawable(this)

        findViewById<FrameLayout>(R.id.content).let {
            it.layoutParams.width = contentWidth

            it.outlineProvider = RoundedCornerOutlineProvider(context)
        }
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).show()
        } else {
            findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).hide()
        }
    }

    fun setupWebView(guide: Guide, url: String, listener: AuthenticatedWebView.Listener) {
        findViewById<AuthenticatedWebView>(R.id.webView).also {
            it.setListener(listener)
            it.loadUrl(url)
        }

        if (shouldHideHeader()) {
            findViewById<GuideTitleView>(R.id.guideHeader).visibility = View.GONE
        } else {
            // The header gets the same capped width as the content frame.
            findViewById<GuideTitleView>(R.id.guideHeader).setUp(guide, contentWidth)
            findViewById<GuideTitleView>(R.id.guideHeader).visibility = View.VISIBLE
        }
    }

}

/*
 * Hosts an authenticated web view pointed at the privacy page on the API host. It switches between
 * three views: a loading overlay, the loaded page, and an empty state with a retry button. Two
 * flags set by the web view's listener callbacks decide which view is visible, and refresh clears
 * both before each load. When the activity is destroyed, it asks for the current guide's public
 * visibility to be checked again.
 */
package com.sydato.android.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.sydato.android.R
import com.sydato.android.util.AppStateUtil
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.Settings
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay

/**
 * Activity that shows the Privacy Center page in a WebView,
 * with a "refresh" screen for when the webView fails to load.
 */
class PrivacyCenterActivity : ObservableActivity(), AuthenticatedWebView.Listener {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(getIntent(context))
        }

        fun getIntent(context: Context): Intent =
            Intent(context, PrivacyCenterActivity::class.java)
    }

    /**
     * Set by onLoadingComplete. Together with webViewError, it selects the view shown in
     * refreshLoadingState.
     */
    private var loadedOnce = false
    /**
     * Stays true until the next refresh, so a later onLoadingComplete cannot hide the error
     * screen.
     */
    private var webViewError = false

    override fun onCloseWindow() {
        finish()
    }

    override fun onError() {
        webViewError = true
        refreshLoadingState()
    }

    override fun onLoadingComplete() {
        loadedOnce = true
        refreshLoadingState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy_center)

        // The listener is attached before the first refresh, so the load started at the end of
        // onCreate reports its completion or error here.
        findViewById<AuthenticatedWebView>(R.id.webView).setListener(this)

        findViewById<SpaceAwareEmptyState>(R.id.emptyState).button.setOnClickListener {
            refresh()
        }

        supportActionBar?.let {
            it.title = getString(R.string.PRIVACY_CENTER)
        }

        // Starts the first load with both flags cleared, which shows the loading overlay.
        refresh()
    }

    override fun onDestroy() {
        // Requery the public visibility of the current guide
        refreshPublicVisibilityForCurrentGuide()

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up navigation closes the activity. Any other item returns false, leaving it
            // unhandled here.
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                false
            }
        }
    }

    private fun makeUrl(): String {
        // The path already begins with a slash, so it is appended directly to the host returned by
        // Settings.
        return Settings.getAPIHost(this) + "/gdpr-webview/"
    }

    private fun refresh() {
        // Both flags are cleared before the state is redrawn, so a retry after an error goes back
        // to the loading overlay instead of staying on the empty state.
        loadedOnce = false

        webViewError = false

        refreshLoadingState()

        findViewById<AuthenticatedWebView>(R.id.webView).loadUrl(makeUrl())
    }

    private fun refreshLoadingState() {
        when {
            // The error flag is checked first, so it wins over a completed load. Each branch sets
            // all three views, so nothing from an earlier state stays visible.
            webViewError -> {
                findViewById<SpaceAwareEmptyState>(R.id.emptyState).visibility = View.VISIBLE
                findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).visibility = View.GONE
                findViewById<AuthenticatedWebView>(R.id.webView).visibility = View.GONE
            }
            loadedOnce -> {
                findViewById<SpaceAwareEmptyState>(R.id.emptyState).visibility = View.GONE
                findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).visibility = View.GONE
                findViewById<AuthenticatedWebView>(R.id.webView).visibility = View.VISIBLE
            }
            else -> {
                findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).visibility = View.VISIBLE
                findViewById<SpaceAwareEmptyState>(R.id.emptyState).visibility = View.GONE
                findViewById<AuthenticatedWebView>(R.id.webView).visibility = View.GONE
            }
        }
    }

    private fun refreshPublicVisibilityForCurrentGuide() {
        // Nothing is checked again when no guide is set globally.
        val guideId = GlobalsUtil.GUIDE?.getGuideId()?.toLong()
        if (guideId != null) {
            AppStateUtil.checkPublicVisibilityForGuide(applicationContext, guideId)
        }
    }
}

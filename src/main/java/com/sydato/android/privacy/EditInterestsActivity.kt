/*
 * Shows an account interests web page and switches between a loading overlay, the web view, and an
 * empty state with a retry button. refresh resets two flags and loads a URL built from the API
 * host, the current user's id and the current guide's short name. The web view's Listener
 * callbacks then set the flags and call refreshLoadingState, which shows the matching view. When
 * the activity is destroyed, it asks AppStateUtil to recheck public visibility for the current
 * guide, if one is set.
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
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.component.SpaceAwareEmptyState

class EditInterestsActivity : ObservableActivity(), AuthenticatedWebView.Listener {

    /**
     * loadedOnce and webViewError together decide which view is visible; refresh resets both to
     * false before each load.
     */
    private var loadedOnce = false
    private var webViewError = false

    /**
     * For example, accountId 42 and short name "expo" give the API host followed by
     * "/user-interests-webview/?accountId=42&guideShortName=expo"; the short name is appended as
     * it is, without encoding.
     */
    private fun makeUrl(accountId: Int, guideShortName: String): String {
        return Settings.getAPIHost(this) + "/user-interests-webview/?accountId=" + accountId +
                "&guideShortName=" + guideShortName
    }

    private fun refresh() {
        loadedOnce = false
        webViewError = false
        refreshLoadingState()

        // With no current guide or no summary, an empty short name is sent.
        findViewById<AuthenticatedWebView>(R.id.webView).loadUrl(makeUrl(
                GlobalsUtil.CURRENT_USER!!.id,
                GlobalsUtil.GUIDE?.summary?.shortName ?: ""
        ))
    }

    /**
     * An error takes priority over a completed load, so when both flags are true the empty state
     * is shown; when neither is set, only the loading overlay is visible.
     */
    private fun refreshLoadingState() {
        if (webViewError) {
            findViewById<SpaceAwareEmptyState>(R.id.emptyState).visibility = View.VISIBLE
            findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).visibility = View.GONE
            findViewById<AuthenticatedWebView>(R.id.webView).visibility = View.GONE
        } else if (loadedOnce){
            findViewById<SpaceAwareEmptyState>(R.id.emptyState).visibility = View.GONE
            findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).visibility = View.GONE
            findViewById<AuthenticatedWebView>(R.id.webView).visibility = View.VISIBLE
        } else {
            findViewById<ComponentProgressIndeterminateOverlay>(R.id.loading).visibility = View.VISIBLE
            findViewById<SpaceAwareEmptyState>(R.id.emptyState).visibility = View.GONE
            findViewById<AuthenticatedWebView>(R.id.webView).visibility = View.GONE
        }
    }

    private fun refreshPublicVisibilityForCurrentGuide() {
        // The check runs only when a current guide exists; its id is converted to Long for the
        // call.
        val guideId: Long? = GlobalsUtil.GUIDE?.guideId?.toLong()

        guideId?.let {
            AppStateUtil.checkPublicVisibilityForGuide(
                    applicationContext,
                    it
            )
        }
    }

    override fun onCloseWindow() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy_center)

        findViewById<AuthenticatedWebView>(R.id.webView).setListener(this)
        // The empty state's button retries by clearing the error flag and loading the page again.
        findViewById<SpaceAwareEmptyState>(R.id.emptyState).button.setOnClickListener{
            refresh()
        }

        val actionBar = supportActionBar
        actionBar?.title = getString(R.string.PRIVACY_CENTER)

        refresh()
    }

    override fun onDestroy() {
        // Called before super.onDestroy, so the check is started while the activity is still being
        // torn down.
        refreshPublicVisibilityForCurrentGuide()
        super.onDestroy()
    }

    override fun onError() {
        webViewError = true
        refreshLoadingState()
    }

    override fun onLoadingComplete() {
        loadedOnce = true
        refreshLoadingState()
    }

    /**
     * Only the home item is handled; every other menu item returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> false
        }
    }

    companion object {
        fun getIntent(context: Context): Intent {
            return Intent(context, EditInterestsActivity::class.java)
        }

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(EditInterestsActivity.getIntent(context))
        }
    }

}

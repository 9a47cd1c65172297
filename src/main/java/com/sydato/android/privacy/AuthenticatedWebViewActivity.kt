/*
 * Shows a single web page inside an AuthenticatedWebView, with a toolbar title and back arrow
 * taken from the launching intent. createIntent packs the url and title extras that onCreate reads
 * back. The web view then reports through the Listener callbacks: onLoadingComplete hides the
 * loading overlay, while onError and onCloseWindow end the activity. The web view is paused and
 * resumed together with the activity, and its cache is cleared every time the activity stops.
 */
package com.sydato.android.privacy

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.sydato.android.R
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.util.ActionBarUtil

class AuthenticatedWebViewActivity : GuidebookActivity(), AuthenticatedWebView.Listener {

    /**
     * The activity finishes only when the user taps OK, so the message stays on screen until it is
     * dismissed.
     */
    private fun showErrorAndFinish() {
        AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.WEB_VIEW_LOAD_FAILURE))
                .setPositiveButton(android.R.string.ok) { dialog, whichButton -> finish() }
                .show()
    }

    override fun onCloseWindow() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_authenticated_webview)

        val loadingView = findViewById<ComponentProgressIndeterminateOverlay>(R.id.loadingView)
        // The overlay is shown before loading starts and stays visible until onLoadingComplete
        // hides it.
        loadingView.visibility = View.VISIBLE

        val url = intent.getStringExtra("url")
        if (TextUtils.isEmpty(url)) {
            showErrorAndFinish()
        }

        val title = intent.getStringExtra("title")

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // An empty or missing title turns off the toolbar title instead of showing a blank one.
        if (!TextUtils.isEmpty(title)) {
            supportActionBar!!.title = title
        } else {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }

        ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_arrowback_24, R.color.navbar_icon_primary)

        val view = findViewById<AuthenticatedWebView>(R.id.webView)
        view.setListener(this)

        // Loading starts only when the url extra is non-null.
        url?.let { view.loadUrl(it) }
    }

    override fun onError() {
        showErrorAndFinish()
    }

    override fun onLoadingComplete() {
        val loadingView = findViewById<ComponentProgressIndeterminateOverlay>(R.id.loadingView)
        loadingView.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's back arrow closes the activity.
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<AuthenticatedWebView>(R.id.webView).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<AuthenticatedWebView>(R.id.webView).onResume()
    }

    override fun onStop() {
        super.onStop()
        // Passing true also removes cached files on disk, so cached page content does not outlive
        // each stop.
        findViewById<AuthenticatedWebView>(R.id.webView).clearCache(true)
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, url: String, title: String): Intent {
            val intent = Intent(context, AuthenticatedWebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            return intent
        }

        @JvmStatic
        fun start(context: Context, url: String, title: String) {
            context.startActivity(createIntent(context, url, title))
        }
    }
}

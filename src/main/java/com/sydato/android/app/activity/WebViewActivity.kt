/*
 * Opens a URL in a WebView, with the given title in the toolbar. start puts both into the intent,
 * and the toolbar's up arrow closes the screen.
 */
package com.sydato.android.app.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.sydato.android.R
import com.sydato.module_common.activity.GuidebookActivity

/** Shows a web page under a title bar with a back arrow. */
class WebViewActivity : GuidebookActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra(TITLE_KEY)
        findViewById<WebView>(R.id.webView).apply {
            // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
            // a browser app.
            webViewClient = WebViewClient()
            // The URL extra is required; start always sets it, and a launch without it throws
            // here.
            loadUrl(intent.getStringExtra(URL_KEY)!!)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes the screen instead of navigating to a parent screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val URL_KEY = "url"
        const val TITLE_KEY = "title"

        @JvmStatic
        fun start(context: Context, url: String, title: String) {
            context.startActivity(Intent(context, WebViewActivity::class.java)
                .putExtra(URL_KEY, url)
                .putExtra(TITLE_KEY, title))
        }
    }
}

/*
 * Wraps a WebView that plays a video page and reports readiness or failure to one VideoListener.
 * After inflation it turns JavaScript on, turns caching off, allows autoplay, blocks scrolling and
 * installs chrome and navigation clients. loadUrl records the starting host, and the navigation
 * client keeps links to that host inside the view. The page reports events by navigating to
 * gbplayer URLs whose host names the event. The host activity must register getLifeCycleObserver
 * so the WebView follows its lifecycle.
 */
package com.sydato.android.app.activity.video

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import com.sydato.android.R
import com.sydato.module_common.ActivityDelegate
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.util.NetworkUtil

class VideoPlayerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Holds one listener, and registerListener replaces any earlier one. Events that arrive before
     * registration are dropped.
     */
    private var listener: VideoListener? = null
    /**
     * Holds null until loadUrl runs. With null, sameDomain is false for every http(s) link.
     */
    private var originalUrl: Uri? = null
    /**
     * Once set by onPageFinished, showEmptyStateIfNeeded no longer swaps in the offline view.
     */
    private var hasLoadedPage = false

    /**
     * Each callback looks the WebView up by id when it runs rather than keeping a reference.
     */
    private val lifeCycleObserver = object : ActivityDelegate.Observer() {
        override fun onDestroy() {
            super.onDestroy()
            val webView = findViewById<WebView>(R.id.webView)
            // Clears the cache before destroy, because the WebView cannot be called after destroy.
            webView.clearCache(true)
            webView.destroy()
        }

        override fun onPause() {
            super.onPause()
            findViewById<WebView>(R.id.webView).onPause()
        }

        override fun onRestoreInstanceState(inState: Bundle) {
            super.onRestoreInstanceState(inState)
            findViewById<WebView>(R.id.webView).restoreState(inState)
        }

        override fun onResume() {
            super.onResume()
            val webView = findViewById<WebView>(R.id.webView)
            // Installs a fresh chrome client on every resume, built from this view's context.
            webView.webChromeClient = FullScreenWebChromeClient(context)
            webView.onResume()
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            findViewById<WebView>(R.id.webView).saveState(outState)
        }
    }

    @SuppressLint("JavascriptInterface")
    private fun setupWebViewSettings() {
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportMultipleWindows(false)
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false

        // Swallow move events so the page cannot be scrolled
        webView.setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }

        // Bridge exposed to the page as "ok" for opening links externally
        webView.addJavascriptInterface(object {
            @JavascriptInterface
            fun performClick(url: String) {
                // Opens the URL in another app only when an activity resolves the intent.
                // Otherwise the call is silently ignored.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
        }, "ok")
    }

    private fun showEmptyStateIfNeeded() {
        // Acts only when offline and no page has finished. For example, an error after
        // onPageFinished leaves the page visible.
        if (!NetworkUtil.isNetworkAvailable(context) && !hasLoadedPage) {
            findViewById<SpaceAwareEmptyState>(R.id.emptyWifiView).visibility = VISIBLE

            val webView = findViewById<WebView>(R.id.webView)
            webView.visibility = GONE
            // After destroy, the WebView stays hidden for the rest of this view's life.
            webView.destroy()
        }
    }

    fun getLifeCycleObserver(): ActivityDelegate.Observer {
        return lifeCycleObserver
    }

    fun loadUrl(url: String) {
        // Records the origin before loading, so the first redirects already have a host to compare
        // against.
        originalUrl = Uri.parse(url)

        findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        setupWebViewSettings()

        val webView = findViewById<WebView>(R.id.webView)

        // Uses the Activity itself when possible, otherwise a wrapper's base context. Any other
        // context gets no chrome client here.
        if (context is Activity) {
            webView.webChromeClient = FullScreenWebChromeClient(context)
        } else if (context is ContextWrapper) {
            webView.webChromeClient = FullScreenWebChromeClient((context as ContextWrapper).baseContext)
        }

        webView.webViewClient = object : WebViewClient() {
            // The request-based overload hands off to the string one so both share the same rules.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrlLoading(view, request.url.toString())
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)

                // Player callbacks arrive as gbplayer://<event> navigations
                if (uri.scheme?.startsWith("gbplayer") == true) {
                    uri.host?.let { host ->
                        when (host) {
                            "onReady" -> listener?.onLoaded()
                            "onError" -> listener?.onError()
                            else -> Unit
                        }
                    }

                    return true
                }

                // Returning false lets the WebView handle non-http(s) schemes itself.
                if (uri.scheme != "http" && uri.scheme != "https") {
                    return false
                }

                val sameDomain = uri.host?.lowercase().equals(originalUrl?.host?.lowercase())

                val isZoom = uri.host?.lowercase()!!.startsWith("zoom.us")

                // Checks run in order: the same host loads in place, zoom.us hosts are cancelled
                // silently, and any other host is cancelled with a toast.
                return when {
                    sameDomain -> false
                    isZoom -> true
                    else -> {
                        Toast.makeText(context, R.string.UNSUPPORTED_FEATURE, Toast.LENGTH_SHORT)
                            .show()
                        true
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only main-frame failures are passed on, and they go through the older overload
                // so they share its handling.
                if (request.isForMainFrame) {
                    onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
                // Runs for any HTTP error response, including subresources, but changes the view
                // only when offline and nothing has loaded.
                showEmptyStateIfNeeded()
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Can follow an earlier gbplayer onReady, so onLoaded may arrive twice.
                listener?.onLoaded()
                hasLoadedPage = true
            }

            override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String,
                    failingUrl: String,
            ) {
                // Notifies the listener whatever the connectivity, so the activity's dialog may
                // appear alongside the empty state.
                listener?.onError()

                showEmptyStateIfNeeded()
            }
        }
    }

    /**
     * Keeps only the latest listener.
     */
    fun registerListener(listener: VideoListener) {
        this.listener = listener
    }

    /**
     * Defines the two events the page can report: onLoaded for ready or finished, onError for a
     * player or main-frame failure.
     */
    interface VideoListener {
        fun onLoaded()
        fun onError()
    }
}

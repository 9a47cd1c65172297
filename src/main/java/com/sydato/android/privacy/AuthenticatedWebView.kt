/*
 * Fetches pages with OkHttp instead of letting the WebView load them, so that an Authorization
 * header can be added, then hands the fetched HTML to the WebView with loadDataWithBaseURL on the
 * main thread. The WebViewClient sends links on the host of the last requested page back through
 * loadUrl, so they are fetched the same way. At most one fetch is tracked: each loadUrl cancels
 * the previous call, and a cancelled call's failure is not reported.
 */
package com.sydato.android.privacy

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sydato.persistence.BaseSessionState
import com.sydato.rest.Settings
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * A web view for the backend's own pages, fetched with the signed-in user's session token
 * (the session's Authorization header, sent only to the app's API host). It tells its listener when a page has loaded, when a
 * page failed, and when the page closed its window.
 */
class AuthenticatedWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    interface Listener {
        fun onCloseWindow()
        fun onError()
        fun onLoadingComplete()
    }

    private var listener: Listener? = null
    private val main = Handler(Looper.getMainLooper())
    private var call: Call? = null
    private var currentHost: String? = null

    init {
        // Scripts in the fetched pages run, and a script closing its window is what reaches
        // onCloseWindow.
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Links to the page's own host are fetched with the token too.
                val host = request.url.host
                // currentHost is null until the first loadUrl, so no link is intercepted before
                // then. Returning false lets the WebView load the link itself, without the header.
                if (host != null && host == currentHost) {
                    loadUrl(request.url.toString())
                    return true
                }
                return false
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView) {
                listener?.onCloseWindow()
            }
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Every String load goes through here, including the links re-routed by the client above.
     */
    override fun loadUrl(url: String) {
        val request = Request.Builder()
        // The session token goes only to the app's API host, not to other sites (a booking page).
        val api = HttpUrl.parse(Settings.getAPIHost(context))
        val target = HttpUrl.parse(url)
        // Host and port must both match the API's, so the same host on a different port gets no
        // header. An unparseable URL or API host also gets none.
        if (api != null && target != null && target.host() == api.host() && target.port() == api.port()) {
            BaseSessionState.getInstance().data?.let { request.header("Authorization", it) }
        }
        // url(String) throws for a malformed URL. The error is then reported on the calling
        // thread, and the earlier call is not cancelled.
        val built = try {
            request.url(url).build()
        } catch (e: IllegalArgumentException) {
            listener?.onError()
            return
        }
        // Recorded before the response arrives, so links are matched against the newest request.
        currentHost = built.url().host()
        call?.cancel()
        call = client.newCall(built).also {
            it.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // Cancelling a call makes it fail with an IOException. This check keeps a
                    // superseded load from reporting an error.
                    if (!call.isCanceled) {
                        main.post { listener?.onError() }
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read on OkHttp's thread, and use closes the response. A non-2xx
                    // status or a missing body gives null, which becomes an error.
                    val page = response.use { if (it.isSuccessful) it.body()?.string() else null }
                    main.post {
                        if (page == null) {
                            listener?.onError()
                        } else {
                            // The requested URL is both the base URL and the history URL, so
                            // relative links and resources resolve against it.
                            loadDataWithBaseURL(url, page, "text/html", "utf-8", url)
                            // Fires once the HTML is handed over, not when the WebView finishes
                            // rendering it.
                            listener?.onLoadingComplete()
                        }
                    }
                }
            })
        }
    }

    companion object {
        /**
         * One client for all instances, so its connection pool is shared.
         */
        private val client = OkHttpClient()
    }
}

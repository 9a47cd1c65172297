/*
 * Puts the page's full-screen view over the activity's decor view and removes it on hide, keeping
 * the platform callback to report the exit.
 */
package com.sydato.android.app.activity.video

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

/** Lets a web page's video go full screen over the activity's window, and come back. */
class FullScreenWebChromeClient(private val context: Context) : WebChromeClient() {

    private var fullScreenView: View? = null
    private var callback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        val window = (context as? Activity)?.window
        // A non-activity context, or a view already showing, is declined at once, telling the page
        // its view is hidden.
        if (window == null || fullScreenView != null) {
            callback.onCustomViewHidden()
            return
        }
        fullScreenView = view
        this.callback = callback
        (window.decorView as ViewGroup).addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onHideCustomView() {
        // Nothing showing means nothing to undo.
        val view = fullScreenView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        fullScreenView = null
        // Tells the WebView that full screen has ended.
        callback?.onCustomViewHidden()
        callback = null
    }
}

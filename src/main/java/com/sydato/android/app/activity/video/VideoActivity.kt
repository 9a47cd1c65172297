/*
 * Hosts a video player screen around the player view. onCreate shows the loading overlay and reads
 * the "url" extra. It then sets up the toolbar, hooks the player's lifecycle observer and listener
 * to this activity, and loads the URL only on a fresh start. The action bar is hidden in
 * landscape, both at setup and on each configuration change. A player error opens a dialog whose
 * OK button finishes the activity, and a load hides the overlay.
 */
package com.sydato.android.app.activity.video

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.sydato.android.R
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.util.ActionBarUtil

class VideoActivity : ObservableActivity() {

    private fun setupActionBar() {
        val title: String? = intent.getStringExtra("title")
        val disableHomeButton = intent.getBooleanExtra("disableHomeButton", false)

        // The toolbar must be installed before any supportActionBar call below; otherwise those
        // safe calls see null and do nothing.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setHomeButtonEnabled(!disableHomeButton)

        // A null or empty title turns off title display instead of showing the activity's default
        // label.
        if (!TextUtils.isEmpty(title)) {
            supportActionBar?.title = title
        } else {
            supportActionBar?.setDisplayShowTitleEnabled(false)
        }

        // start never sets disableHomeButton, so launches made through it keep the back arrow.
        if (!disableHomeButton) {
            ActionBarUtil.setBackButtonIcon(this, R.drawable.ic_arrowback_24, R.color.navbar_icon_primary)
        }

        // Applies the orientation at launch, since onConfigurationChanged covers only later
        // changes.
        showActionBarBasedOnOrientation(resources.configuration.orientation)
    }

    private fun setupObservers() {
        val videoView = findViewById<VideoPlayerView>(R.id.videoView)
        // Registering lets the player's WebView pause, resume, save, restore and be destroyed
        // together with this activity.
        activityObservable.register(videoView.getLifeCycleObserver())
        videoView.registerListener(object : VideoPlayerView.VideoListener {
            // Fires on every main-frame load error, so each one opens its own dialog.
            override fun onError() = showErrorAndFinish()
            override fun onLoaded() {
                findViewById<ComponentProgressIndeterminateOverlay>(R.id.loadingView).visibility = View.GONE
            }
        })
    }

    private fun showActionBarBasedOnOrientation(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            supportActionBar?.hide()
        } else {
            supportActionBar?.show()
        }
    }

    private fun showErrorAndFinish() {
        AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.WEB_VIEW_LOAD_FAILURE))
                .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
                .show()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        showActionBarBasedOnOrientation(newConfig.orientation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        // Starts visible and is hidden only when the player reports onLoaded.
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.loadingView).visibility = View.VISIBLE

        val url: String? = intent.getStringExtra("url")
        if (TextUtils.isEmpty(url)) {
            showErrorAndFinish()
        }

        setupActionBar()
        setupObservers()

        // On recreation the WebView is refilled from saved state by the observer, so reloading
        // here would replace it. The null check also smart-casts url to String.
        if (savedInstanceState == null && url != null) {
            findViewById<VideoPlayerView>(R.id.videoView).loadUrl(url)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Sets only url and title; a null title leads to the title being hidden.
         */
        fun start(context: Context, url: String?, title: String?) {
            val intent = Intent(context, VideoActivity::class.java)
                    .apply {
                        putExtra("url", url)
                        putExtra("title", title)
                    }

            context.startActivity(intent)
        }
    }
}

/*
 * Shows a screen that sends the user away from this app toward another installed package, and logs
 * analytics along the way. onCreate builds an OffboardingPresenter from four things: the last
 * opened guide of the current space, the space_uid string resource, a provider backed by
 * isGuidebookInstalled, and this activity as its listener. The presenter then calls back into
 * launchDeepLink, enqueueDeferredDownload or showPendingDownload. A view event is tracked on each
 * onCreate, and an attempt event is tracked just before each deep link starts. The activity
 * listens on the default EventBus between onCreate and onDestroy, and finishes when it receives a
 * sticky DismissOffboardingEvent.
 */
package com.sydato.android.offboarding

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.sydato.analytics.AnalyticsTrackerUtil
import com.sydato.analytics.TrackerEventBuilder
import com.sydato.android.R
import com.sydato.android.app.activity.discovery.DeferredDownloadHelper
import com.sydato.android.home.view.GuideIconView
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.persistence.guide.GuideUtil
import com.sydato.persistence.home.HomeGuide
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.ui.component.Callout
import com.sydato.ui.component.ComponentButton
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OffboardingActivity : GuidebookActivity(), OffboardingPresenter.Listener {

    val deferredDownloadHelper: DeferredDownloadHelper = DeferredDownloadHelper()
    /**
     * Read once when the activity object is constructed, so both analytics events and the
     * presenter use the space that was current at that moment, even if the current space changes
     * later.
     */
    val currentSpaceUid: String = SpacesManager.get().currentSpace.uid

    /**
     * The guide_id property is added only when a last opened guide exists for currentSpaceUid;
     * installed and deeplink are recorded exactly as the caller passes them.
     */
    private fun fireOffboardAttemptEvent(installed: Boolean, deeplink: String) {
        val builder = TrackerEventBuilder()
                .setEvent("OffboardAttempt")
                .addProperty("app_uid", getString(R.string.app_uid))

        val lastOpenedGuide = GuideUtil.getLastOpenedGuide(currentSpaceUid)
        lastOpenedGuide?.let { builder.addProperty("guide_id", it.id) }

        builder.addProperty("guidebook_is_downloaded", installed)
        builder.addProperty("gburl", deeplink)

        AnalyticsTrackerUtil.trackEvent(builder.build())
    }

    private fun fireOffboardViewEvent() {
        val builder = TrackerEventBuilder()
                .setEvent("OffboardView")
                .addProperty("app_uid", getString(R.string.app_uid))

        val lastOpenedGuide = GuideUtil.getLastOpenedGuide(currentSpaceUid)
        lastOpenedGuide?.let { builder.addProperty("guide_id", it.id) }

        AnalyticsTrackerUtil.trackEvent(builder.build())
    }

    /**
     * Returns false both when the package is absent and when its versionCode is below the
     * threshold, so an older install that is present is treated the same as no install.
     */
    private fun isGuidebookInstalled(): Boolean {
        return try {
            val info = packageManager.getPackageInfo("com.sydato.android", PackageManager.GET_META_DATA)

            // Only versions from this version code on count as installed
            info.versionCode >= 60000
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun onLearnMoreClicked() {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse("https://support.sydato.com/hc/en-us/articles/211548937-Guidebook-Terminology-Guides-Spaces-and-Apps#space")
        startActivity(intent)
    }

    /**
     * Passes an empty completion lambda, so nothing on this screen reacts when the queued download
     * finishes.
     */
    override fun enqueueDeferredDownload(guideUid: String?, spaceUid: String) =
            deferredDownloadHelper.enqueueDownload(this, guideUid, spaceUid, {})


    override fun isTranslucentStatus(): Boolean {
        return true
    }

    /**
     * Only uri is opened; gbUri is just recorded in the attempt event. The installed check runs at
     * the moment of the call, so it reflects the state when the user tapped, and the event is
     * tracked before startActivity.
     */
    override fun launchDeepLink(uri: String, gbUri: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(uri)

        fireOffboardAttemptEvent(
                isGuidebookInstalled(),
                gbUri
        )

        startActivity(intent)
    }

    /**
     * finishAffinity closes this activity and those below it with the same affinity, so Back
     * leaves the app rather than returning to an earlier screen.
     */
    override fun onBackPressed() {
        this.finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offboarding)
        // The anonymous provider delegates to the private check, so the presenter can ask about
        // installation without access to the activity's private method.
        val presenter = OffboardingPresenter(
                GuideUtil.getLastOpenedGuide(currentSpaceUid),
                this.getString(R.string.space_uid),
                object : OffboardingPresenter.GuidebookInstalledProvider {

                    override fun isGuidebookInstalled(): Boolean {
                        return this@OffboardingActivity.isGuidebookInstalled()
                    }
                },
                this
        )
        findViewById<TextView>(R.id.subtitleText).text = getString(R.string.OFFBOARDING_SUBTITLE, getString(R.string.application_name))

        findViewById<ComponentButton>(R.id.openInGuidebook).setOnClickListener {
            presenter.onClick()
        }

        findViewById<ComponentButton>(R.id.learnMore).setOnClickListener {
            onLearnMoreClicked()
        }
        // Registered after the presenter and click listeners are set up; a sticky
        // DismissOffboardingEvent that was already posted is delivered on registration and
        // finishes the screen straight away.
        EventBus.getDefault().register(this)

        fireOffboardViewEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * ThreadMode.MAIN makes delivery happen on the main thread, so finish is always called from
     * the UI thread.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: DismissOffboardingEvent) {
        finish()
    }

    override fun showPendingDownload(guide: HomeGuide) {
        findViewById<Callout>(R.id.upcomingGuideDownloadContainer).visibility = View.VISIBLE
        // iconRaw is preferred when it is non-null and non-empty; otherwise icon is used.
        if (guide.iconRaw != null && guide.iconRaw.isNotEmpty()) {
            findViewById<GuideIconView>(R.id.guideIcon).setImageSet(guide.iconRaw)
        } else {
            findViewById<GuideIconView>(R.id.guideIcon).setImageSet(guide.icon)
        }

        // Bolds the guide name by locating its first occurrence in the formatted text, e.g. name
        // "Expo" in "Download Expo soon" is found at index 9, so indexes 9 to 13 get the bold
        // span.
        val fullText = getString(R.string.OFFBOARDING_GUIDE_DOWNLOAD_TEXT, guide.name)
        val guideNameIndex = fullText.indexOf(guide.name)

        val spannableString = SpannableStringBuilder(fullText)

        spannableString.setSpan(StyleSpan(Typeface.BOLD), guideNameIndex, guideNameIndex + guide.name.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        findViewById<TextView>(R.id.guideDownloadText).text = spannableString
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, OffboardingActivity::class.java)
            context.startActivity(intent)
        }
    }
}

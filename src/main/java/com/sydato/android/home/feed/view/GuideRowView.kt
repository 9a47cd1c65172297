/*
 * A bindable row for a home guide. bindObject stores the guide and fills the title, the subtitle
 * with its optional icon, and the on-this-device pill; a tap then routes by the guide's state. The
 * open methods let subclasses change the subtitle icon and text, the pill and the click, while
 * bindObject keeps the order. Whether a guide is on this device is asked of the guide set each
 * time, so the pill and the tap follow installs made elsewhere.
 */
package com.sydato.android.home.feed.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.attendance.activity.GuideInviteActivity
import com.sydato.android.home.guide_download.DownloadExtras
import com.sydato.android.home.guide_download.DownloadGuideActivity
import com.sydato.bindableadapter.Bindable
import com.sydato.persistence.guideset.GuideSet
import com.sydato.persistence.home.HomeGuide
import com.sydato.persistence.spaces.SpaceResolver
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.util.router.UriLauncher

/**
 * A guide's row on the home pages: its name, a subtitle, and a pill when it is on this device. A
 * tap opens a downloaded guide, the invite gate of an invite-only one, and the download sheet of
 * any other.
 */
open class GuideRowView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), Bindable<HomeGuide> {

    /**
     * Read through the getter on every use, never cached in the view.
     */
    val guideSet: GuideSet
        get() = GuideSet.get()
    val spaceResolver = SpaceResolver(SpacesManager.get())
    val subtitle: TextView
        get() = findViewById(R.id.subtitle)

    /**
     * Set by bindObject; a click before the first bind would find it unset, so binding must come
     * first.
     */
    protected lateinit var guide: HomeGuide

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The click listener is attached once inflation from XML finishes.
        setOnClickListener { onClick() }
    }

    open fun onClick() {
        presentDetailsView()
    }

    fun presentDetailsView() {
        // The downloaded check comes first, so an invite-only guide already on the device opens
        // directly, without the invite gate.
        if (guideSet.contains(guide.id)) {
            UriLauncher.launch("gb://guide/" + guide.id, context)
        } else if (guide.inviteOnly) {
            // Both the invite gate and the download sheet receive extras with the download method
            // "search".
            context.startActivity(GuideInviteActivity.makeIntent(context, guide, DownloadExtras.Builder().downloadMethod("search").build()))
        } else {
            DownloadGuideActivity.start(context, guide, DownloadExtras.Builder().downloadMethod("search").build())
        }
    }

    override fun bindObject(guide: HomeGuide) {
        this.guide = guide
        findViewById<TextView>(R.id.title).text = guide.name
        // The relative start drawable follows layout direction; the default icon is null, which
        // removes any icon from an earlier bind.
        subtitle.setCompoundDrawablesRelativeWithIntrinsicBounds(getSubtitleIcon(guide), null, null, null)
        setSubtitleText(getSubtext(guide))
        updatePill()
    }

    open fun getSubtitleIcon(guide: HomeGuide): Drawable? = null

    open fun getSubtext(guide: HomeGuide): String? = getLocationString(guide)

    open fun setSubtitleText(text: String?) {
        subtitle.text = text
        // An empty or null subtitle hides the view.
        subtitle.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    /** Shows the "on this device" pill for a downloaded guide. */
    open fun updatePill() {
        findViewById<View>(R.id.pill).visibility = if (guideSet.contains(guide.id)) View.VISIBLE else View.GONE
    }

    fun guideHasLocation(guide: HomeGuide): Boolean = !TextUtils.isEmpty(getLocationString(guide))

    fun guideHasDate(guide: HomeGuide): Boolean = !TextUtils.isEmpty(guide.startDate)

    /**
     * The venue's name serves as the location; a guide without a venue has none, so
     * guideHasLocation is false for it.
     */
    fun getLocationString(guide: HomeGuide): String? = guide.venue?.name
}

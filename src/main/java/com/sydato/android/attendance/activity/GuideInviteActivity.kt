/*
 * Supplies the base InviteActivity with the guide set, the guide and the download extras, reading
 * the last two from the intent that makeIntent builds. onCreate then inflates the invite form and
 * hands it over together with the space the guide should open in. The screen closes itself when a
 * CloseGuideInviteEvent arrives. Both extras must be present: the getters assert non-null, so an
 * intent built any other way throws on first use.
 */
package com.sydato.android.attendance.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.sydato.android.R
import com.sydato.android.attendance.event.CloseGuideInviteEvent
import com.sydato.android.attendance.ui.InviteView
import com.sydato.android.home.guide_download.DownloadExtras
import com.sydato.persistence.guideset.GuideSet
import com.sydato.persistence.home.HomeGuide
import com.sydato.persistence.spaces.SpacesManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The gate of an invite-only guide, opened instead of its download: the guide and the download's
 * extras come in the intent; it opens in the guide's first space, else the current one.
 */
class GuideInviteActivity : InviteActivity() {

    override fun getGuideSet(): GuideSet = GuideSet.get()

    override fun getGuide(): HomeGuide = intent.getParcelableExtra(GUIDE_KEY)!!

    override fun getDownloadExtras(): DownloadExtras = intent.getParcelableExtra(DOWNLOAD_EXTRAS_KEY)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A guide listed in several spaces opens in the first one. A null or empty space list
        // falls back to the space currently selected in SpacesManager.
        val spaceUid = getGuide().getSpaces()?.firstOrNull()?.uid ?: SpacesManager.get().currentSpace.uid
        setInviteView(LayoutInflater.from(this).inflate(R.layout.view_invite, null) as InviteView, spaceUid)
    }

    /** The user can leave once it is known that they must ask for access. */
    override fun onUserNotAuthed() {
        view.setCloseButtonVisible(true)
    }

    /**
     * Delivered on the main thread whichever thread posts the event, so finish() runs on the
     * activity's own thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CloseGuideInviteEvent) {
        finish()
    }

    companion object {
        private const val GUIDE_KEY = "guide"
        private const val DOWNLOAD_EXTRAS_KEY = "downloadExtras"

        @JvmStatic
        fun makeIntent(context: Context, guide: HomeGuide, downloadExtras: DownloadExtras): Intent =
            Intent(context, GuideInviteActivity::class.java)
                .putExtra(GUIDE_KEY, guide)
                .putExtra(DOWNLOAD_EXTRAS_KEY, downloadExtras)
    }
}

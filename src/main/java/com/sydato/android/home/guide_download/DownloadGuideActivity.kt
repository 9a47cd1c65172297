/*
 * A screen that shows download details for one guide over a dimmed overlay. makeIntent puts the
 * guide and extras under the companion keys, and onCreate reads them back with !!, so a missing
 * extra throws. onCreate also binds the details view, wires the view-more control to the scroll
 * view and description, and makes the close button and overlay finish the activity. Orientation is
 * locked in onCreate and unlocked in finish. The overlay and fake status background fade in only
 * after the enter transition completes.
 */
package com.sydato.android.home.guide_download

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.core.widget.NestedScrollView

import com.sydato.android.R
import com.sydato.android.home.passphrase.FakeStatusBackground
import com.sydato.android.view.Overlay
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.home.HomeGuide
import com.sydato.util.ActivityUtil

class DownloadGuideActivity : ObservableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_download_guide)

        val guide = getIntent().getParcelableExtra<HomeGuide>(guideKey)!!
        val downloadExtras = getIntent().getParcelableExtra<DownloadExtras>(downloadExtrasKey)!!

        findViewById<DownloadDetailsView>(R.id.downloadDetailsView).bindObject(GuideDownloadData(guide, downloadExtras))
        findViewById<ViewMoreView>(R.id.viewMore).setScrollView(findViewById<NestedScrollView>(R.id.scrollView))
        findViewById<ViewMoreView>(R.id.viewMore).setTargetView(findViewById<DownloadDescriptionView>(R.id.detailsDescription))
        // The description's top margin becomes the scroll padding. The cast throws if its layout
        // params are not MarginLayoutParams.
        findViewById<ViewMoreView>(R.id.viewMore).setScrollPadding((findViewById<DownloadDescriptionView>(R.id.detailsDescription).getLayoutParams() as ViewGroup.MarginLayoutParams).topMargin)
        findViewById<ImageView>(R.id.close).setOnClickListener { v -> finish() }
        findViewById<Overlay>(R.id.overlay).setOnClickListener { view -> finish() }

        ActivityUtil.lockActivityOrientation(this)
    }

    public override fun finish() {
        super.finish()

        // No enter animation for the screen beneath plus fade_out for this one replaces the
        // default closing transition.
        overridePendingTransition(0, R.anim.fade_out)
        ActivityUtil.unlockOrientation(this)
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()

        // alphaBy adds 0.5 to the overlay's current alpha, so 0 becomes 0.5, while the status
        // background goes to full opacity through alpha(1f). Both take 150 ms.
        findViewById<Overlay>(R.id.overlay).animate().setDuration(150).setInterpolator(DecelerateInterpolator()).alphaBy(0.5f).start()
        findViewById<FakeStatusBackground>(R.id.fakeStatusBackground).animate().setDuration(150).setInterpolator(DecelerateInterpolator()).alpha(1f).start()
    }

    protected override fun isTranslucentStatus(): Boolean {
        return true
    }

    companion object {
        val guideKey = "guide"
        val downloadExtrasKey = "downloadExtras"

        public fun start(context: Context, guide: HomeGuide, downloadExtras: DownloadExtras) {
            context.startActivity(makeIntent(context, guide, downloadExtras))
        }

        @JvmStatic
        fun makeIntent(context: Context, guide: HomeGuide, downloadExtras: DownloadExtras): Intent {
            val intent = Intent(context, DownloadGuideActivity::class.java)

            intent.putExtra(guideKey, guide)
            intent.putExtra(downloadExtrasKey, downloadExtras)
            // With SINGLE_TOP, starting this screen while it is already on top reuses that
            // instance instead of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            return intent
        }
    }
}

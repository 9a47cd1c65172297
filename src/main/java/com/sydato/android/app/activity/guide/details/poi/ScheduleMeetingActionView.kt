/*
 * Shows a schedule-meeting button only when the place in the surrounding PoiDetailsContext has a
 * non-empty meeting URL. A tap opens that URL in an authenticated web view titled with the
 * schedule-meeting string.
 */
package com.sydato.android.app.activity.guide.details.poi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.sydato.android.R
import com.sydato.android.privacy.AuthenticatedWebViewActivity
import com.sydato.ui.component.ComponentButton

class ScheduleMeetingActionView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    private val hasMeetingURL: Boolean get() = !(context as? PoiDetailsContext)?.poi?.meetingURL.isNullOrEmpty()
    private val meetingUrl: String? get() = (context as? PoiDetailsContext)?.poi?.meetingURL

    private fun showScheduleMeetingAction() {
        context.startActivity(
                AuthenticatedWebViewActivity.createIntent(context, meetingUrl!!, context.resources.getString(R.string.SCHEDULE_MEETING))
        )
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val visibility = if (hasMeetingURL) {
            findViewById<ComponentButton>(R.id.button).setOnClickListener {
                showScheduleMeetingAction()
            }
            View.VISIBLE
        } else {
            View.GONE
        }

        setVisibility(visibility)
    }

}

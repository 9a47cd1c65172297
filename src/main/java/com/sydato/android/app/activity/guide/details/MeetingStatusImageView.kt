/*
 * A small indicator that shows one of five meeting statuses as either a tinted icon or a loading
 * spinner. setState is the only public entry point. It runs four private steps that each switch on
 * the same status: image visibility, spinner visibility, drawable and tint. The drawable step must
 * run before the tint step because setTint tints the image's current background. Every status
 * except LOADING_STATUS shows the image and hides the spinner, and LOADING_STATUS does the
 * reverse.
 */
package com.sydato.android.app.activity.guide.details

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.sydato.android.R
import com.sydato.ui.component.ComponentProgressIndeterminate
import com.sydato.ui.util.AppThemeUtil

class MeetingStatusImageView(
    context: Context,
    attributeSet: AttributeSet
) : FrameLayout(context, attributeSet) {

    /**
     * The status strings are not read anywhere in this file.
     */
    enum class MeetingStatus(val status: String) {
        ACCEPTED_STATUS(status = "Accepted"),
        REJECTED_STATUS(status = "Rejected"),
        PENDING_STATUS(status = "Pending"),
        OWNER_STATUS(status = "Owner"),
        LOADING_STATUS(status = "Loading")
    }

    private fun setDrawable(status: MeetingStatus) {
        when (status) {
            // The owner shares the accepted check icon. LOADING_STATUS changes nothing here, so
            // the image keeps its old background, but the visibility step hides it.
            MeetingStatus.ACCEPTED_STATUS, MeetingStatus.OWNER_STATUS -> findViewById<ImageView>(R.id.image).background = context.getDrawable(R.drawable.ic_check_encircled_filled_24)
            MeetingStatus.REJECTED_STATUS -> findViewById<ImageView>(R.id.image).background = context.getDrawable(R.drawable.ic_cancel_encircled_filled_24)
            MeetingStatus.PENDING_STATUS               -> findViewById<ImageView>(R.id.image).background = context.getDrawable(R.drawable.ic_question_encircled_filled_24)
            else                         -> {}
        }
    }

    private fun setImageVisibility(status: MeetingStatus) {
        when (status) {
            MeetingStatus.ACCEPTED_STATUS,
            MeetingStatus.REJECTED_STATUS,
            MeetingStatus.PENDING_STATUS,
            MeetingStatus.OWNER_STATUS -> findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            else                         -> findViewById<ImageView>(R.id.image).visibility = View.GONE
        }
    }

    private fun setLoadingVisibility(status: MeetingStatus) {
        when (status) {
            MeetingStatus.LOADING_STATUS -> findViewById<ComponentProgressIndeterminate>(R.id.spinner).visibility = View.VISIBLE
            else                         -> findViewById<ComponentProgressIndeterminate>(R.id.spinner).visibility = View.GONE
        }
    }

    private fun setTint(state: MeetingStatus) {
        when (state) {
            // The tint matches the drawable chosen above. For example, REJECTED_STATUS gets the
            // cancel icon in danger_primary, and PENDING_STATUS gets the question icon in the
            // secondary icon colour.
            MeetingStatus.ACCEPTED_STATUS, MeetingStatus.OWNER_STATUS ->
                findViewById<ImageView>(R.id.image).background.setTint(AppThemeUtil.getColor(context, R.color.success_primary))
            MeetingStatus.REJECTED_STATUS ->
                findViewById<ImageView>(R.id.image).background.setTint(AppThemeUtil.getColor(context, R.color.danger_primary))
            MeetingStatus.PENDING_STATUS ->
                findViewById<ImageView>(R.id.image).background.setTint(AppThemeUtil.getColor(context, R.color.app_bgd_icon_secondary))
            else -> { }
        }
    }

    fun setState(state: MeetingStatus) {
        // The drawable must be set before setTint, because setTint tints whatever background is
        // set at that moment.
        setImageVisibility(state)
        setLoadingVisibility(state)
        setDrawable(state)
        setTint(state)
    }
}

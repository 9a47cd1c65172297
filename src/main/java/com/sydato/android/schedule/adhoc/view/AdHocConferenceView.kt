/*
 * Lets the user enter a conference link for an ad hoc item. It keeps the text in conferenceLink
 * and passes each edit to the conference image view, which decides whether the link is valid.
 * After inflation it registers with the hosting activity's observable, if there is one, to save
 * the link and restore it on recreation. initiate seeds the field from an item and puts it into
 * the text box.
 */
package com.sydato.android.schedule.adhoc.view

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sydato.android.R
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.AdHocScheduleItem
import com.sydato.ui.component.ComponentEditText

class AdHocConferenceView(context: Context, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) {

    var conferenceLink = ""
        private set

    fun initiate(item: AdHocScheduleItem?) {
        item?.let {
            // With a null item, the current link is written back to the text box unchanged.
            conferenceLink = it.externalLink
        }

        // Setting the text fires onTextChanged below, which also updates the image view.
        findViewById<ComponentEditText>(R.id.conferenceText).setText(conferenceLink)
    }

    fun isLinkValid() = findViewById<ConferenceImageView>(R.id.conferenceImage).isLinkValid()

    override fun onFinishInflate() {
        super.onFinishInflate()

        (context as? ObservableActivity)?.activityObservable?.register(object : ActivityDelegate.Observer() {
            private val CONFERENCE_LINK_KEY = "conference_link_key"

            override fun onPostCreate(savedInstanceState: Bundle?) {
                super.onPostCreate(savedInstanceState)
                // A missing key gives back the current link as the default, and a null bundle
                // falls back to it through the elvis.
                conferenceLink = savedInstanceState?.getString(CONFERENCE_LINK_KEY, conferenceLink) ?: conferenceLink
            }

            override fun onSaveInstanceState(outState: Bundle) {
                super.onSaveInstanceState(outState)
                outState.putString(CONFERENCE_LINK_KEY, conferenceLink)
            }
        })

        findViewById<ComponentEditText>(R.id.conferenceText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke replaces the stored link and sends it to the image view.
                conferenceLink = s.toString()
                findViewById<ConferenceImageView>(R.id.conferenceImage).setConferenceLink(conferenceLink)
            }
        })
    }
}

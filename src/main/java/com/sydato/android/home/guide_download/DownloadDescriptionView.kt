/*
 * A text view that, when bound with a guide's download data, shows the guide's description and
 * keeps no other state.
 */
package com.sydato.android.home.guide_download

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.sydato.bindableadapter.Bindable

/** The guide's description on the download sheet. */
class DownloadDescriptionView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs), Bindable<GuideDownloadData> {

    override fun bindObject(data: GuideDownloadData) {
        text = data.guide.description
    }
}

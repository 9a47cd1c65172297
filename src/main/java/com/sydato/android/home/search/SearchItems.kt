/*
 * The two item classes hold no data and serve only as item types. The divider's view binds nothing
 * because its item has nothing to show.
 */
package com.sydato.android.home.search

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sydato.bindableadapter.Bindable

/** The row in the guide results that offers to enter a passphrase. */
class PassphraseSuggestionItem

/** A divider row in the guide results. */
class KeylineItem

/** The divider row's view. */
class KeylineItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), Bindable<KeylineItem> {
    override fun bindObject(item: KeylineItem) {}
}

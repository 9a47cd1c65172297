/*
 * A placeholder view switched by setLoading: visible while loading, otherwise gone so it takes no
 * space.
 */
package com.sydato.chat.conversationlist

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A grey placeholder over a row while its content loads. */
class SkeletonView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    fun setLoading(loading: Boolean) {
        visibility = if (loading) View.VISIBLE else View.GONE
    }
}

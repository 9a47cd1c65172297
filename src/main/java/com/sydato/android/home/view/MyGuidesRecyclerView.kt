/*
 * The init block sets a vertical LinearLayoutManager, which replaces any layout manager given in
 * the XML.
 */
package com.sydato.android.home.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The My guides page's list. */
class MyGuidesRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    init {
        layoutManager = LinearLayoutManager(context)
    }
}

/*
 * In init, sets a vertical LinearLayoutManager only when none is set yet. This leaves alone one
 * created from the layoutManager XML attribute during RecyclerView's own construction.
 */
package com.sydato.ui.ui.recyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that lists its items vertically unless given another layout manager. */
open class GuidebookRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    init {
        if (layoutManager == null) {
            layoutManager = LinearLayoutManager(context)
        }
    }
}

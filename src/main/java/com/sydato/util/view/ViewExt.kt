package com.sydato.util.view

import android.view.View
import com.sydato.ui.util.LayoutUtil

/** Runs [block] once, after the view's next layout pass. */
fun View.afterLayout(block: () -> Unit) = LayoutUtil.afterLayout(this, block)

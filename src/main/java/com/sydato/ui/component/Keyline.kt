package com.sydato.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A thin divider line; its colour and thickness come from the layout. */
class Keyline(context: Context, attrs: AttributeSet?) : View(context, attrs)

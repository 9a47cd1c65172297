package com.sydato.ui.util

import android.graphics.Color
import androidx.core.graphics.ColorUtils

/** This colour moved by [amount] (0..1) towards white when it is dark, towards black when light. */
fun Int.lightenOrDarkenBy(amount: Float): Int =
    if (ColorUtils.calculateLuminance(this) > 0.5) {
        ColorUtils.blendARGB(this, Color.BLACK, amount)
    } else {
        ColorUtils.blendARGB(this, Color.WHITE, amount)
    }

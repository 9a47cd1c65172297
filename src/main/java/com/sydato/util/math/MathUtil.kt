package com.sydato.util.math

/** [value], kept within [min] and [max]. */
fun clamp(value: Float, min: Float, max: Float): Float = Math.max(min, Math.min(max, value))

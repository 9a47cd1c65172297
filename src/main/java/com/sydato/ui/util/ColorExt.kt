/*
 * Gives colour ints Kotlin extension functions for darkening, lightening, setting opacity and
 * choosing a readable foreground. Each one is repeated as a plain top-level function under a
 * distinct JVM name, so Java can call it as a static method of ColorExt. The renames are needed
 * because an extension on Int and a top-level function taking an Int compile to the same JVM
 * signature.
 */
@file:JvmName("ColorExt")

package com.sydato.ui.util

import android.graphics.Color

/** Perceived brightness, 0 (black) to 1 (white). */
private fun brightness(color: Int): Float =
    (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)) / 255f

/** Each channel moved [fraction] of the way to black. */
fun Int.darkenBy(fraction: Float): Int = Color.argb(
    Color.alpha(this),
    (Color.red(this) * (1 - fraction)).toInt(),
    (Color.green(this) * (1 - fraction)).toInt(),
    (Color.blue(this) * (1 - fraction)).toInt()
)

/** Each channel moved [fraction] of the way to white. */
fun Int.lightenBy(fraction: Float): Int = Color.argb(
    Color.alpha(this),
    (Color.red(this) + (255 - Color.red(this)) * fraction).toInt(),
    (Color.green(this) + (255 - Color.green(this)) * fraction).toInt(),
    (Color.blue(this) + (255 - Color.blue(this)) * fraction).toInt()
)

/** Darkened when bright, lightened when dark. */
fun Int.lightenOrDarkenBy(fraction: Float): Int =
    if (ColorUtil.isBright(this)) darkenBy(fraction) else lightenBy(fraction)

/** The colour at [alpha] (0 to 1) opacity. */
fun Int.withAlpha(alpha: Float): Int =
    Color.argb((alpha * 255).toInt(), Color.red(this), Color.green(this), Color.blue(this))

/**
 * Compares perceived brightness on the 0-to-1 scale, so black against white gives 1 and equal
 * colours give 0. It uses the same weights as ColorUtil.isBright, and on a tie mostReadableColor
 * returns the first colour.
 */
fun Int.brightnessDifferenceWith(other: Int): Float = Math.abs(brightness(this) - brightness(other))

/** Whichever of the two colours stands out more on this background. */
fun Int.mostReadableColor(first: Int, second: Int): Int =
    if (brightnessDifferenceWith(first) >= brightnessDifferenceWith(second)) first else second

/**
 * Channels are truncated after scaling: darkening (200, 100, 50) by 0.2 gives (160, 80, 40), and
 * lightening (0, 100, 200) by 0.5 gives (127, 177, 227).
 */
@JvmName("darkenColorBy")
fun darkenBy(color: Int, fraction: Float): Int = color.darkenBy(fraction)

@JvmName("lightenColorBy")
fun lightenBy(color: Int, fraction: Float): Int = color.lightenBy(fraction)

@JvmName("lightenOrDarkenColorBy")
fun lightenOrDarkenBy(color: Int, fraction: Float): Int = color.lightenOrDarkenBy(fraction)

@JvmName("colorWithAlpha")
fun withAlpha(color: Int, alpha: Float): Int = color.withAlpha(alpha)

@JvmName("colorBrightnessDifference")
fun brightnessDifferenceWith(color: Int, other: Int): Float = color.brightnessDifferenceWith(other)

@JvmName("mostReadableColorOn")
fun mostReadableColor(background: Int, first: Int, second: Int): Int = background.mostReadableColor(first, second)

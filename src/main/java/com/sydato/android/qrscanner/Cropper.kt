/*
 * Maps the on-screen viewfinder square back into camera-frame pixels. viewfinder gives the square
 * in view coordinates. crop undoes the preview's centre-crop scaling, swaps axes for a
 * quarter-turned frame, and clamps the square into the frame. Both methods read the insets, so set
 * them first. ScannerOverlayView draws the square from the same viewfinder, so what is outlined is
 * what gets cropped.
 */
package com.sydato.android.qrscanner

import android.graphics.RectF
import io.fotoapparat.preview.Frame
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Works out the square of a preview frame that lies under the scanner's viewfinder. The viewfinder
 * is a square [cropWidthPercent] of the view's width, centred in the view between its insets; the
 * preview fills the view centre-cropped.
 */
class Cropper(private val viewHeight: Int, private val viewWidth: Int, private val cropWidthPercent: Float) {

    /** [width] and [height] are the whole frame's; the square starts at [offsetX], [offsetY]. */
    class CropData(val width: Int, val height: Int, val offsetX: Int, val offsetY: Int, val cropSize: Int)

    private var insetTop = 0
    private var insetBottom = 0

    fun setInsetTop(insetTop: Int) {
        this.insetTop = insetTop
    }

    fun setInsetBottom(insetBottom: Int) {
        this.insetBottom = insetBottom
    }

    /** The viewfinder square in view coordinates. */
    fun viewfinder(): RectF {
        val side = viewWidth * cropWidthPercent
        val centerX = viewWidth / 2f
        // Example: view height 1000, insetTop 100 and insetBottom 200 give centerY = 100 + 700 / 2
        // = 450.
        val centerY = insetTop + (viewHeight - insetTop - insetBottom) / 2f
        return RectF(centerX - side / 2, centerY - side / 2, centerX + side / 2, centerY + side / 2)
    }

    fun crop(frame: Frame): CropData {
        val width = frame.size.width
        val height = frame.size.height
        // A frame turned a quarter from the display has its sides swapped relative to the view.
        val turned = frame.rotation % 180 != 0
        val shownWidth = if (turned) height else width
        val shownHeight = if (turned) width else height
        // Before layout the view sizes are zero. Example: a 1280x720 frame at 0.75 gives a
        // 540-pixel square at offsets 370 and 90.
        if (viewWidth <= 0 || viewHeight <= 0) {
            val size = (minOf(width, height) * cropWidthPercent).roundToInt()
            return CropData(width, height, (width - size) / 2, (height - size) / 2, size)
        }
        // Centre-crop uses the larger ratio so the preview covers the view. Example: a 1080x1920
        // view over a 720x1280 frame gives scale 1.5, an 810 side gives size 540, and rect.left
        // 135 gives left (135 - 540) / 1.5 + 360 = 90.
        val scale = max(viewWidth / shownWidth.toFloat(), viewHeight / shownHeight.toFloat())
        val rect = viewfinder()
        var size = (rect.width() / scale).roundToInt()
        var left = ((rect.left - viewWidth / 2f) / scale + shownWidth / 2f).roundToInt()
        var top = ((rect.top - viewHeight / 2f) / scale + shownHeight / 2f).roundToInt()
        if (turned) {
            val swap = left
            left = top
            top = swap
        }
        // Capping size first keeps coerceIn's upper bound from dropping below zero, where it would
        // throw.
        size = minOf(size, width, height)
        left = left.coerceIn(0, width - size)
        top = top.coerceIn(0, height - size)
        return CropData(width, height, left, top, size)
    }
}

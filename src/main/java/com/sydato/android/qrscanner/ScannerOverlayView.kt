/*
 * Dims the preview with four bands around the viewfinder, then strokes its outline. The square is
 * recomputed on every draw from the current size and insets through Cropper, and setting either
 * inset redraws.
 */
package com.sydato.android.qrscanner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/** Dims the camera preview around the scanner's viewfinder square and outlines it. */
class ScannerOverlayView(context: Context) : View(context) {

    private val dimPaint = Paint().apply { color = 0x99000000.toInt() }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        // Three density-independent pixels, converted to pixels.
        strokeWidth = 3 * resources.displayMetrics.density
    }

    var insetTop: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var insetBottom: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    val viewfinderFramingRect: RectF
        get() = Cropper(height, width, VIEWFINDER_WIDTH_PERCENT).apply {
            setInsetTop(insetTop)
            setInsetBottom(insetBottom)
        }.viewfinder()

    override fun onDraw(canvas: Canvas) {
        val rect = viewfinderFramingRect
        val w = width.toFloat()
        val h = height.toFloat()
        // Full-width bands above and below, then side bands only between them, so no area is
        // dimmed twice.
        canvas.drawRect(0f, 0f, w, rect.top, dimPaint)
        canvas.drawRect(0f, rect.bottom, w, h, dimPaint)
        canvas.drawRect(0f, rect.top, rect.left, rect.bottom, dimPaint)
        canvas.drawRect(rect.right, rect.top, w, rect.bottom, dimPaint)
        canvas.drawRect(rect, framePaint)
    }

    companion object {
        private const val VIEWFINDER_WIDTH_PERCENT = 0.75f
    }
}

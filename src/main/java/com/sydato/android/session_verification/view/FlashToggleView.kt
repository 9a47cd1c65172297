/*
 * Mirrors a QRScannerView's flash state as full or reduced opacity, with a matching description.
 * Until setQrScannerView is called, clicks do nothing and the icon reads as off. The flash check
 * answers through a callback, so the view keeps its inflated visibility until that answer arrives.
 */
package com.sydato.android.session_verification.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.sydato.android.R
import com.sydato.android.qrscanner.QRScannerView

/** Turns the scanner's flash on and off; shown only when the camera has a flash. */
class FlashToggleView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private var scanner: QRScannerView? = null

    init {
        setImageResource(R.drawable.ic_flash_24)
        setOnClickListener {
            scanner?.let {
                it.toggleFlash()
                refresh()
            }
        }
        refresh()
    }

    fun setQrScannerView(scanner: QRScannerView) {
        this.scanner = scanner
        // Posting moves the visibility change onto the view's own message queue, whatever thread
        // the callback comes back on.
        scanner.deviceHasFlash { hasFlash -> post { visibility = if (hasFlash) VISIBLE else GONE } }
        refresh()
    }

    private fun refresh() {
        // A null scanner, or one with the flash off, both count as off.
        val on = scanner?.flash == true
        alpha = if (on) 1f else OFF_ALPHA
        contentDescription = context.getString(if (on) R.string.FLASH_ON else R.string.FLASH_OFF)
    }

    companion object {
        private const val OFF_ALPHA = 0.5f
    }
}

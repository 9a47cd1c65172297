/*
 * The listener is registered once, in init, so scans reach it as soon as the view exists. An
 * identity result only shows a toast and posts nothing. An intent result is started with this
 * view's context, and then a ScanEndedEvent is posted.
 */
package com.sydato.android.home.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import com.sydato.android.R
import com.sydato.android.home.event.ScanEndedEvent
import com.sydato.android.qrscanner.QRScannerView
import com.sydato.models.scanning.IdentityScanResult
import com.sydato.util.ToastUtil

/**
 * The Find guides page's scanner: a scanned guide or space code opens what it points to and ends
 * the scan; an attendee's badge is no guide code.
 */
class HomeScannerView(context: Context, attrs: AttributeSet) : QRScannerView(context, attrs) {

    init {
        setListener(object : Listener {
            override fun onIdentityScanned(result: IdentityScanResult) {
                ToastUtil.showToastBottom(context, R.string.SCAN_NOT_A_GUIDE_CODE)
            }

            override fun onIntentScanned(intent: Intent) {
                context.startActivity(intent)
                ScanEndedEvent().post()
            }
        })
    }
}

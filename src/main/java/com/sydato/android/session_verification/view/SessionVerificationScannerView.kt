/*
 * A QRScannerView that overrides identityScanType with the fixed value "attendance_verification";
 * everything else comes from the base class.
 */
package com.sydato.android.session_verification.view

import android.content.Context
import android.util.AttributeSet

import com.sydato.android.qrscanner.QRScannerView

public class SessionVerificationScannerView(context: Context, attrs: AttributeSet) : QRScannerView(context, attrs) {
    override val identityScanType: String get() = "attendance_verification"
}

// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_attendance_verification
// (its compiler plugin can't run here): the same names, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_attendance_verification

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.sydato.android.R
import com.sydato.android.session_verification.view.FlashToggleView
import com.sydato.android.session_verification.view.SessionVerificationScannerView
import com.sydato.android.session_verification.view.capacity.ScanSessionCapacityView
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay

/**
 * Each access runs findViewById anew, while the plugin caches views per activity.
 */
val Activity.attendanceVerificationView: FrameLayout
    get() = findViewById(R.id.attendanceVerificationView)

val Activity.scannerView: SessionVerificationScannerView
    get() = findViewById(R.id.scannerView)

val Activity.capacityContainer: ScanSessionCapacityView
    get() = findViewById(R.id.capacityContainer)

val Activity.toggleFlash: FlashToggleView
    get() = findViewById(R.id.toggleFlash)

val Activity.errorScrim: View
    get() = findViewById(R.id.errorScrim)

val Activity.successScrim: View
    get() = findViewById(R.id.successScrim)

val Activity.loading: ComponentProgressIndeterminateOverlay
    get() = findViewById(R.id.loading)

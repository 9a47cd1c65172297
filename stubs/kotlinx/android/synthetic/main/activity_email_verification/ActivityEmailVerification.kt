// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_email_verification
// (its compiler plugin can't run here): the same names, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_email_verification

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import com.sydato.android.R
import com.sydato.android.session_verification.view.AutomaticVerificationCard
import com.sydato.android.session_verification.view.ManualVerificationCard
import com.sydato.ui.component.ComponentButton

/**
 * Each access runs findViewById anew, while the plugin caches views per activity.
 */
val Activity.activityEmailVerification: FrameLayout
    get() = findViewById(R.id.activityEmailVerification)

val Activity.userEmail: EditText
    get() = findViewById(R.id.userEmail)

val Activity.addRecordAction: ComponentButton
    get() = findViewById(R.id.addRecordAction)

val Activity.automaticVerificationCard: AutomaticVerificationCard
    get() = findViewById(R.id.automaticVerificationCard)

val Activity.manualVerificationCard: ManualVerificationCard
    get() = findViewById(R.id.manualVerificationCard)

val Activity.scrim: View
    get() = findViewById(R.id.scrim)

// Stand-in for the Kotlin Android Extensions synthetic views of layout activity_identity_scanner
// (its compiler plugin can't run here): the same names, looked up with findViewById.
package kotlinx.android.synthetic.main.activity_identity_scanner

import android.app.Activity
import com.sydato.android.R
import com.sydato.android.identity.view.IdentityBottomNavigationView
import com.sydato.android.identity.view.IdentityStackViewPager

/**
 * Each access runs findViewById anew, unlike the plugin's cache.
 */
val Activity.identityViewPager: IdentityStackViewPager
    get() = findViewById(R.id.identityViewPager)

val Activity.identityBottomNavigationView: IdentityBottomNavigationView
    get() = findViewById(R.id.identityBottomNavigationView)

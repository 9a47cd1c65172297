/*
 * Hosts a single PoiDetailsFragment; the fragment reads the place id from its arguments, which get
 * the activity's extras through ActivityUtil.transferExtras.
 */
package com.sydato.android.app.activity.guide.details.poi

import androidx.fragment.app.Fragment
import com.sydato.module_common.activity.SingleFragmentModuleActivity
import com.sydato.util.ActivityUtil

/** The details screen of a place of a guide, opened by its address (gb://guide/{guideId}/poi?id={id}). */
class PoiDetailsActivity : SingleFragmentModuleActivity() {

    override fun makeFragment(): Fragment {
        val fragment = PoiDetailsFragment()
        ActivityUtil.transferExtras(this, fragment)
        return fragment
    }
}

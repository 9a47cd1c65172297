/*
 * A bottom sheet dialog that, once content is set, forces its sheet fully expanded and skips the
 * collapsed peek state.
 */
package com.sydato.ui.component

import android.content.Context
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet that opens fully expanded. */
open class BaseBottomSheetDialog(context: Context) : BottomSheetDialog(context) {

    /** The view with the id in the sheet's content; the sheets look up only views they hold. */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View?> findViewById(id: Int): T = super.findViewById<T>(id) as T

    /** Call after setContentView. */
    protected fun postSetContentView() {
        // The sheet container is found only after setContentView builds it; if it is missing,
        // nothing changes.
        super.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            val behavior = BottomSheetBehavior.from(it)
            // Skipping collapse makes a downward drag hide the sheet rather than stop at peek
            // height.
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}

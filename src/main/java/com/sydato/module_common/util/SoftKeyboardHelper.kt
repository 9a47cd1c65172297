/*
 * Holds only the Listener that FragmentSoftKeyboardHelper calls when the keyboard state changes.
 */
package com.sydato.module_common.util

/** Tells when the soft keyboard comes up and goes away. */
class SoftKeyboardHelper {

    interface Listener {
        fun onKeyboardDeployed()
        fun onKeyboardDismissed()
    }
}

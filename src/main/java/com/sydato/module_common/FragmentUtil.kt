/*
 * Returns true only when the fragment is added and its activity exists and is neither finishing
 * nor destroyed; a null activity gives false.
 */
package com.sydato.module_common

import androidx.fragment.app.Fragment

/** Whether the fragment is still on a live screen, so that results may be shown in it. */
fun isActivityAlive(fragment: Fragment): Boolean {
    val activity = fragment.activity
    return fragment.isAdded && activity != null && !activity.isFinishing && !activity.isDestroyed
}

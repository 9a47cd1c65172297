/*
 * Each page hears when it is shown or hidden and when the keyboard opens or closes, and answers a
 * back press with a Boolean.
 */
package com.sydato.android.home.view

/** A page of the home screen, shown and hidden by its bottom navigation. */
interface HomePage {
    fun onBackPressed(): Boolean
    fun onPageHidden()
    fun onPageVisible()
    fun onKeyboardDeployed()
    fun onKeyboardDismissed()
}

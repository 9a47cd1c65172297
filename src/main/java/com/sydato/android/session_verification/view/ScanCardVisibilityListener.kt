/*
 * Lets a screen follow a sliding result card: progress arrives as a fraction, and one last call
 * comes once the card is hidden.
 */
package com.sydato.android.session_verification.view

/** Hears how much of a result card shows, and when it has gone. */
interface ScanCardVisibilityListener {

    /** From 0 (hidden) to 1 (fully shown). */
    fun onCardVisibilityChanged(fraction: Float)

    fun onCardHidden(isUserInputActive: Boolean)
}

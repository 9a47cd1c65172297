/*
 * Sets the view's single editor action listener, replacing any earlier one; a matching action is
 * consumed, and other actions fall through to default handling.
 */
package com.sydato.android.util

import android.widget.TextView

/** Runs [block] when the keyboard's [imeAction] key (e.g. Done) is pressed in this field. */
fun TextView.onImeAction(imeAction: Int, block: () -> Unit) {
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == imeAction) {
            block()
            true
        } else {
            false
        }
    }
}

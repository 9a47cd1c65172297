/*
 * Because the class is open and every body is empty, an anonymous subclass can override just one
 * callback, such as afterTextChanged.
 */
package com.sydato.android.util

import android.text.Editable
import android.text.TextWatcher

/** A TextWatcher that hears nothing until its user overrides what it needs. */
open class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}

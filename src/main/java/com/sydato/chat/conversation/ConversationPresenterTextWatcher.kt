/*
 * A TextWatcher that turns composer edits into presenter.onTyping calls. It skips one change when
 * asked to, and skips any change that leaves the text empty.
 */
package com.sydato.chat.conversation

import android.text.Editable
import android.text.TextWatcher

/** Tells the presenter when the user types in the composer. */
class ConversationPresenterTextWatcher(private val presenter: ConversationPresenter) : TextWatcher {

    private var ignoreNext = false

    /** Skips the next change, e.g. the text the composer restores on recreation. */
    fun setIgnoreNext(ignoreNext: Boolean) {
        this.ignoreNext = ignoreNext
    }

    override fun afterTextChanged(s: Editable) {
        // The flag clears itself on the next change, so setIgnoreNext(true) suppresses exactly one
        // notification.
        if (ignoreNext) {
            ignoreNext = false
        } else if (s.isNotEmpty()) {
            presenter.onTyping()
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}

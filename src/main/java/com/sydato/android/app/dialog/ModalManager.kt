/*
 * A process-wide queue: request shows a binding at once or queues it, and closed hands the slot to
 * the next waiting one.
 */
package com.sydato.android.app.dialog

import java.util.ArrayDeque

/** Shows one modal at a time: a modal asked for while another shows waits until it closes. */
object ModalManager {
    private val waiting = ArrayDeque<ModalManagerBinding>()
    private var showing: ModalManagerBinding? = null

    private fun request(binding: ModalManagerBinding) {
        if (showing == null) {
            showing = binding
            binding.ui.show()
        } else if (showing?.tag != binding.tag && waiting.none { it.tag == binding.tag }) {
            waiting.add(binding)
        }
    }

    private fun closed(binding: ModalManagerBinding) {
        // Compared by reference: a modal that never reports onDismiss blocks every later one.
        if (showing === binding) {
            // poll gives null when the queue is empty, leaving nothing showing.
            showing = waiting.poll()
            showing?.ui?.show()
        } else {
            waiting.remove(binding)
        }
    }

    /** A modal (by its tag) and how to show it. */
    class ModalManagerBinding(val tag: String, internal val ui: ModalManagerInterface) {
        /** Shows the modal now, or once the modals before it have closed. */
        fun show() = request(this)

        /** The modal has closed. */
        fun onDismiss() = closed(this)
    }

    interface ModalManagerInterface {
        fun show()
    }
}

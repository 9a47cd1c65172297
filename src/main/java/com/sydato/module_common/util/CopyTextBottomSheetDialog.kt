/*
 * A bottom sheet dialog that offers to copy a string to the clipboard or cancel. setTextToCopy
 * must be called before the copy action is tapped, because textToCopy is lateinit and reading it
 * unset throws. onCreate inflates the layout and wires both actions to dismiss the dialog.
 */
package com.sydato.module_common.util

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sydato.util.ClipboardUtil

class CopyTextBottomSheetDialog(context: Context) : BottomSheetDialog(context) {
    private lateinit var textToCopy: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentView = LayoutInflater.from(context).inflate(com.sydato.module_common.R.layout.copy_bottom_sheet, null)
        // The listener is never removed, so every layout pass forces the sheet back to fully
        // expanded with zero peek height. design_bottom_sheet comes from the Material R import.
        contentView.viewTreeObserver.addOnGlobalLayoutListener {
            val bottomSheet: FrameLayout = findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.peekHeight = 0
        }
        setContentView(contentView)
        // Makes the sheet span the full window width, with its height wrapping the content.
        window!!.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        findViewById<TextView>(com.sydato.module_common.R.id.copyAction)!!.setOnClickListener {
            // The same string is passed as two arguments, and the dialog dismisses right after
            // copying.
            ClipboardUtil.copyText(context, textToCopy, textToCopy, true)
            dismiss()
        }

        findViewById<TextView>(com.sydato.module_common.R.id.cancelAction)!!.setOnClickListener {
            dismiss()
        }
    }

    fun setTextToCopy(textToCopy: String) {
        this.textToCopy = textToCopy
    }
}

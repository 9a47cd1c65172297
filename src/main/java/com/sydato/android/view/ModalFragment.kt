/*
 * Serves as the base for modal dialogs. Subclasses supply a tag, a layout id and bindView, and
 * their layout is placed inside a shared container with rounded corners. show(activity) builds a
 * ModalManager binding whose show callback displays the dialog, replaces the window's dim with the
 * app's own dim and calls onShow. It runs that callback at once only if no fragment with the tag
 * exists and this one is not yet added. Dismissal clears the dim and notifies the binding, and the
 * width is recomputed on every resume.
 */
package com.sydato.android.view

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

import com.sydato.android.R
import com.sydato.android.app.dialog.ModalManager
import com.sydato.ui.util.DimBackgroundUtil
import com.sydato.ui.util.RoundedCornerOutlineProvider
import com.sydato.util.DisplayUtil

abstract class ModalFragment : DialogFragment() {

    /**
     * Assigned in show(activity), so a fragment shown any other way does not notify ModalManager
     * when dismissed.
     */
    private var modalBinding: ModalManager.ModalManagerBinding? = null

    private fun setDialogWidth() {
        activity?.let {
            val displayMetrics = DisplayMetrics()
            it.windowManager.defaultDisplay.getMetrics(displayMetrics)
            // Screen width minus 100dp, capped at 500dp, converted to pixels: a 360dp screen gives
            // 260dp and an 800dp screen gives 500dp. Height wraps the content.
            val widthPx = (displayMetrics.widthPixels - DisplayUtil.dpToPx(it, 100))
                    .coerceAtMost(DisplayUtil.dpToPx(it, 500))

            val dialog = dialog
            if (dialog != null && dialog.window != null) {
                dialog.window!!.setLayout(widthPx, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    abstract val fragmentTag: String

    @get:LayoutRes
    abstract val viewId: Int

    abstract fun bindView(view: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ModalDialog)

        // Keep the dialog fragment across configuration changes
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(
                R.layout.view_base_modal_dialog,
                container,
                false /* attach */)

        (view.findViewById<View>(com.sydato.ui.R.id.content) as ViewGroup).apply {
            outlineProvider = RoundedCornerOutlineProvider(context
                    .resources
                    .getDimension(R.dimen.popup_corner_radius))
            // Inflated against the container for correct layout params, attached by hand, then
            // given to the subclass through bindView.
            val contentView = inflater.inflate(viewId, this, false /* attach */)
                    .also { addView(it) }
            bindView(contentView)
        }

        return view
    }

    override fun onDestroyView() {
        // On a retained dialog, clearing the dismiss message keeps the dialog from dismissing
        // itself when its view is torn down during a configuration change.
        if (dialog != null && retainInstance) {
            dialog!!.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Needs the fragment still attached, since activity is cast without a null check.
        DimBackgroundUtil.clearDim(activity as Activity)

        modalBinding?.onDismiss()
    }

    override fun onResume() {
        super.onResume()
        // Running this on each resume lets the width follow rotation and size changes.
        setDialogWidth()
    }

    protected open fun onShow() {
        // Do nothing
    }

    fun show(activity: AppCompatActivity) {
        val fragmentManager = activity.supportFragmentManager
        // Prevents a double show when the tag is already in the fragment manager or this instance
        // is added, though the binding is still stored for onDismiss.
        val addToModalManager = fragmentManager.findFragmentByTag(fragmentTag) == null && !this.isAdded
        val modalManagerBinding = ModalManager.ModalManagerBinding(fragmentTag, object: ModalManager.ModalManagerInterface {
            override fun show() {
                this@ModalFragment.show(fragmentManager, fragmentTag)
                // The system dim behind the dialog is cleared so only DimBackgroundUtil's dim
                // remains.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                DimBackgroundUtil.applyAppBgdDim(activity)
                onShow()
            }
        })
        modalBinding = modalManagerBinding

        if(addToModalManager) {
            modalManagerBinding.show()
        }
    }
}

/*
 * A list row that shows a quick info item's title, optional content and icon, and lets the user
 * open the full text in a dialog when it is cut off. bindObject fills the views and keeps the
 * bound item. On the first bind it also adds a global layout listener that, after every layout,
 * checks the last line of the title and the content for an ellipsis and turns the see-more button
 * and the tap-to-open dialog on or off. A long press on a row with content opens a bottom sheet
 * for copying that content. The icon is loaded with Picasso from a scaled bitmap file in the
 * current guide's bundle.
 */
package com.sydato.android.app.activity.guide.details

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sydato.android.R
import com.sydato.android.model.QuickInfoItem
import com.sydato.bindableadapter.Bindable
import com.sydato.module_common.util.CopyTextBottomSheetDialog
import com.sydato.persistence.GuideBundleFactory
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.ui.themeable.GBRelativeLayout
import com.sydato.util.ClipboardUtil
import com.squareup.picasso.Picasso

class QuickInfoItemView(context: Context, attrs: AttributeSet) : GBRelativeLayout(context, attrs), Bindable<QuickInfoItem> {

    private fun getDialogWidth(): Int {
        // Width is 80% of the screen width, capped at dialog_max_width. For example, a 1080 px
        // screen gives 864, and a 560 px cap reduces that to 560.
        return Math.min(
            0.8 * resources.displayMetrics.widthPixels,
            context.resources.getDimension(R.dimen.dialog_max_width).toDouble()
        ).toInt()
    }

    private fun launchDialog(title: String, content: String) {

        val dialogBuilder = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.DONE) { dialog, _ -> dialog.dismiss() }

        // Empty content gets only the DONE button, with no copy action.
        if (content.isNotEmpty()) {
            dialogBuilder.setNegativeButton(R.string.COPY) { _, _ ->
                ClipboardUtil.copyText(context, content, content, true)
            }
        }

        dialogBuilder.create().apply {
            show()
            // The width is applied to the dialog's window after show(), and the height wraps the
            // content.
            window?.setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /** The item bound last. The one layout listener, added at the first bind, reads it. */
    private var item: QuickInfoItem? = null

    override fun bindObject(item: QuickInfoItem) {
        findViewById<TextView>(R.id.title).text = item.title

        if (item.content.isEmpty()) {
            findViewById<TextView>(R.id.content).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.content).visibility = View.VISIBLE
            findViewById<TextView>(R.id.content).text = item.content
        }

        // Ellipsis is only known once text has been laid out. Before that, a null layout counts as
        // not ellipsized. A reused row keeps its one listener, which reads the row's current item.
        if (this.item == null) viewTreeObserver.addOnGlobalLayoutListener {
            val titleLayout = findViewById<TextView?>(R.id.title).layout
            val contentLayout = findViewById<TextView?>(R.id.content).layout

            // A count above zero on the last line means the text was truncated there. A view with
            // no layout yet, or a hidden content view, counts as not truncated.
            val isTitleEllipsized = titleLayout?.let { it.getEllipsisCount(it.lineCount - 1) > 0 } ?: false
            val isContentEllipsized = contentLayout?.let { it.getEllipsisCount(it.lineCount - 1) > 0 } ?: false

            if (isTitleEllipsized || isContentEllipsized) {
                (findViewById<ImageView>(R.id.seeMoreButton)).visibility = View.VISIBLE
                // The item is read when the row is tapped, so the dialog shows the item bound
                // last.
                setOnClickListener { launchDialog(this.item!!.title, this.item!!.content) }
            } else {
                (findViewById<ImageView>(R.id.seeMoreButton)).visibility = View.GONE
                setOnClickListener(null)
                // A null click listener does not reset clickability, so the row is made
                // non-clickable explicitly.
                isClickable = false
            }
        }
        // Assigned after the null check above, so the check sees null only on the first bind.
        this.item = item

        if (item.content.isNotEmpty()) {
            setOnLongClickListener {
                CopyTextBottomSheetDialog(context).run {
                    // The text is read from the content view at press time.
                    setTextToCopy(this@QuickInfoItemView.findViewById<TextView>(R.id.content).text.toString())
                    show()
                }
                true
            }
        } else {
            // Clearing the listener stops a reused row from keeping a copy action for the content
            // it showed before.
            setOnLongClickListener(null)
        }

        // GlobalsUtil.GUIDE must be set before binding, or the !! throws a NullPointerException.
        val bundleFile = GuideBundleFactory.get(GlobalsUtil.GUIDE!!.productIdentifier, context).makeScaledBitmapFile(item.icon)


        Picasso.with(context)
            .load(bundleFile)
            .into(findViewById<ImageView>(R.id.icon))
    }
}

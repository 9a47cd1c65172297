/*
 * allItems is sorted once when set, and search filters it into shownItems, which rows, count and
 * headers all read. The decoration asks startsSection for each row: it pads the first row of each
 * letter and draws the letter in that space. As in the guest adapter, setContract must come before
 * rows are created.
 */
package com.sydato.android.schedule.adhoc.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sydato.android.R
import com.sydato.android.schedule.adhoc.presenter.AdHocGuestSelectPresenter
import com.sydato.android.schedule.adhoc.view.AdHocGuestSelectItemView
import com.sydato.models.Attendee
import com.sydato.util.DimensionUtil

/**
 * The attendees of the guest picker in name order, under a header for each first letter, narrowed
 * by the search term.
 */
class AdHocGuestSelectAdapter(
    private val view: AdHocGuestSelectPresenter.View,
    private val context: Context
) : RecyclerView.Adapter<AdHocGuestSelectItemView.ViewHolder>() {

    private var contract: AdHocGuestSelectItemView.GuestSelectContract? = null
    private var allItems: List<Attendee> = emptyList()
    private var shownItems: List<Attendee> = emptyList()

    fun setContract(contract: AdHocGuestSelectItemView.GuestSelectContract) {
        this.contract = contract
    }

    /** Null shows no rows. */
    fun setAllItems(items: List<Attendee>?) {
        // Sorting on the lowercased name keeps case from splitting the order, so "bob" comes
        // before "Carl".
        allItems = (items ?: emptyList()).sortedBy { it.getName(context).lowercase() }
        // New items undo any search until search is called again.
        shownItems = allItems
        notifyDataSetChanged()
    }

    /** Shows the attendees whose name holds the term; an empty term shows all. */
    fun search(query: String) {
        val term = query.trim()
        // The term may sit anywhere in the name, so "an" matches both "Jane" and "Anna".
        shownItems = if (term.isEmpty()) allItems else allItems.filter { it.getName(context).contains(term, ignoreCase = true) }
        notifyDataSetChanged()
        // An empty term never shows the empty state, not even when there are no attendees.
        view.shouldShowSearchResultsEmptyState(term.isNotEmpty() && shownItems.isEmpty(), term)
    }

    fun getHeaderDecor(): RecyclerView.ItemDecoration = LetterHeaderDecoration()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdHocGuestSelectItemView.ViewHolder {
        return AdHocGuestSelectItemView.ViewHolder(context, parent, contract)
    }

    override fun onBindViewHolder(holder: AdHocGuestSelectItemView.ViewHolder, position: Int) {
        (holder.itemView as AdHocGuestSelectItemView).setItem(shownItems[position])
    }

    override fun getItemCount(): Int = shownItems.size

    private fun letter(position: Int): String =
        shownItems[position].getName(context).take(1).uppercase()

    /**
     * Compares neighbouring rows, which relies on the sort. Example: "anna", "bea" and "Bob" get
     * headers at rows 0 and 1, and row 2 shares "B" with row 1.
     */
    private fun startsSection(position: Int) = position == 0 || letter(position) != letter(position - 1)

    /** Leaves room above the first row of each letter and writes the letter there. */
    private inner class LetterHeaderDecoration : RecyclerView.ItemDecoration() {

        // In pixels, and used both as the gap above a row and to place the letter.
        private val height = DimensionUtil.dpToPx(context, 28f)
        private val padding = DimensionUtil.dpToPx(context, 16f).toFloat()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, R.color.app_bgd_text_sub)
            textSize = DimensionUtil.dpToPx(context, 14f).toFloat()
            typeface = Typeface.DEFAULT_BOLD
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // The position is checked against the list, since a row's position can lag behind a
            // search that shrank it.
            if (position != RecyclerView.NO_POSITION && position < shownItems.size && startsSection(position)) {
                outRect.top = height
            }
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (position != RecyclerView.NO_POSITION && position < shownItems.size && startsSection(position)) {
                    // The baseline sits a third of the gap above the row. With a 28dp gap, that is
                    // about 9dp above the row.
                    canvas.drawText(letter(position), padding, child.top - height / 3f, paint)
                }
            }
        }
    }
}

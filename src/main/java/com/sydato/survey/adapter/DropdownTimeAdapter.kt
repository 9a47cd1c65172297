/*
 * Adapts a list of time-part strings for a spinner, with a hint row at position 0, so adapter
 * positions run one ahead of indexes into choices. The hint's text depends on type, and each
 * dropdown click passes that type along, so one listener can serve several spinners. In the open
 * dropdown the hint row is collapsed and hidden, so only real choices show.
 */
package com.sydato.survey.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView

import com.sydato.survey.R
import com.sydato.survey.view.card.TimeQuestionCard
import com.sydato.ui.component.Keyline

class DropdownTimeAdapter(context: Context, private var choices: List<String>, var type: Int,
                          private val spinnerItemClickListener: DropdownTimeAdapter.SpinnerItemClickListener) : ArrayAdapter<String>(context, 0, choices) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * One extra slot holds the hint: with two choices the count is 3, and positions 1 and 2 map to
     * choices[0] and choices[1].
     */
    override fun getCount(): Int {
        return super.getCount() + 1
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return if (position == 0) {
            initialSelection(parent, true)
        } else {
            val view = inflater.inflate(R.layout.multiline_spinner_row, parent, false)
            // The last real choice sits at position choices.size, so only that row loses its
            // divider.
            if (position == choices.size) {
                view.findViewById<Keyline>(R.id.keyline).visibility = View.GONE
            }
            val customView = getCustomView(position, view)
            // The position reported includes the hint offset, so the first choice arrives as 1.
            customView.setOnClickListener { spinnerItemClickListener.onItemClick(position, type) }

            customView
        }

    }

    /**
     * Needs a non-null view that contains spinnerItemLabel, and a position of at least 1.
     */
    private fun getCustomView(position: Int, convertView: View?): View {
        val choiceTextView = convertView!!.findViewById<TextView>(R.id.spinnerItemLabel)
        choiceTextView.text = choices[position - 1]
        return convertView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return if (position == 0) initialSelection(parent, false) else getCustomView(position, convertView ?: inflater.inflate(R.layout.spinner_hint, parent, false))
    }

    private fun initialSelection(parent: ViewGroup, dropdown: Boolean): View {
        // Inflate the initial view layout
        val view = inflater.inflate(R.layout.spinner_hint, parent, false) as RelativeLayout

        val hintText = view.findViewById<TextView>(R.id.spinnerItemLabel)
        // A type that matches none of these keeps the label text from the layout.
        when (type) {
            TimeQuestionCard.TYPE_TIME_HOUR -> hintText.text = "HH"
            TimeQuestionCard.TYPE_TIME_MIN -> hintText.text = "MM"
            TimeQuestionCard.TYPE_TIME_FORMAT -> hintText.text = ""
            TimeQuestionCard.TYPE_TIME_ZONE -> hintText.text = "Timezone"
        }

        // To hide the hint in the pop-up list we alter its height
        if (dropdown) {
            val params = view.layoutParams
            params.height = 1
            view.layoutParams = params

            // Hide the hint also
            view.visibility = View.GONE
        }
        return view
    }

    interface SpinnerItemClickListener {
        fun onItemClick(position: Int, type: Int)

    }
}

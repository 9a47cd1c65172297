package com.sydato.survey.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView

import com.sydato.survey.R
import com.sydato.survey.view.card.DateQuestionCard
import com.sydato.ui.component.Keyline

/**
 * Position 0 is the hint, and position p shows choices[p - 1]. The type chooses the hint text and
 * is passed back with each click.
 */
class DropdownDateAdapter(context: Context, private var choices: List<String>, var type: Int,
                          private val spinnerItemClickListener: DropdownDateAdapter.SpinnerItemClickListener) :
  ArrayAdapter<String?>(context, 0, choices) {

  private val inflater: LayoutInflater = LayoutInflater.from(context)

  override fun getCount(): Int {
    return super.getCount() + 1
  }

  override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
    // If this is the initial dummy entry, make it hidden
    if (position == 0) {
      // The hint ignores convertView, so a collapsed hint row never gets recycled into a choice
      // row.
      return initialSelection(parent, true)
    }

    // Build the text view label based on custom layout
    val view = inflater.inflate(R.layout.multiline_spinner_row, parent, false)

    // Hide keyline for last picker item
    if (position == choices.size) {
      // Only the last choice has a position equal to choices.size.
      view.findViewById<Keyline>(R.id.keyline).visibility = View.GONE
    }

    val customView = getCustomView(position, view)
    // Passing the type lets one listener tell several date spinners apart.
    customView.setOnClickListener { spinnerItemClickListener.onItemClick(position, type) }
    return customView
  }

  private fun getCustomView(position: Int, convertView: View?): View {
    val choiceTextView = convertView!!.findViewById<TextView>(R.id.spinnerItemLabel)
    // Position 0 is handled before this is called, so index -1 is never read.
    choiceTextView.text = choices[position - 1]
    return convertView
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    // If this is the initial dummy entry, build the hint layout
    if (position == 0) {
      return initialSelection(parent, false)
    }

    // Otherwise build the label layout
    val view = convertView ?: inflater.inflate(R.layout.spinner_hint, parent, false)
    return getCustomView(position, view)
  }

  // Create the hint layout view
  private fun initialSelection(parent: ViewGroup, dropdown: Boolean): View {
    // Inflate the initial view layout
    val view = inflater.inflate(R.layout.spinner_hint, parent, false) as RelativeLayout
    val hintText = view.findViewById<TextView>(R.id.spinnerItemLabel)

    // Any other type keeps the text from the spinner_hint layout.
    when (type) {
      DateQuestionCard.TYPE_DATE_MONTH -> hintText.setText("Mon") // Month
      DateQuestionCard.TYPE_DATE_DAY -> hintText.setText("Day") // Day
      DateQuestionCard.TYPE_DATE_YEAR -> hintText.setText("Year") // Year
    }

    // To hide the hint in the pop-up list we alter its height
    if (dropdown) {
      val params = view.layoutParams
      // A height of 1 plus GONE hides the hint in the pop-up, but it still fills position 0.
      params.height = 1
      view.layoutParams = params

      // Hide the hint also
      view.visibility = View.GONE
    }
    return view
  }

  interface SpinnerItemClickListener {
    fun onItemClick(position: Int,
                    type: Int)
  }
}

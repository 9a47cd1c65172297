package com.sydato.survey.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.TextView

import com.sydato.survey.R
import com.sydato.survey.model.Choice
import com.sydato.ui.component.Keyline

/**
 * Position 0 is a hint placeholder, and positions 1..choices.size show choices[position - 1].
 */
class DropdownAdapter (context : Context,
                       private var choices : List<Choice>,
                       private val spinnerItemClickListener: SpinnerItemClickListener) :
  ArrayAdapter<Choice?>(context, 0, choices) {

  private val inflater: LayoutInflater = LayoutInflater.from(context)

  interface SpinnerItemClickListener {
    fun onItemClick(position: Int)
  }

  override fun getCount(): Int {
    // The extra row is the hint at position 0, so 3 choices give 4 rows.
    return super.getCount() + 1
  }

  override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
    // If this is the initial dummy entry, make it hidden
    if (position == 0) {
      // The hint is always inflated fresh and ignores convertView, so a collapsed hint row is
      // never reused for a choice.
      return initialSelection(parent, true)
    }

    // Build the text view label based on custom layout
    val view = inflater.inflate(R.layout.multiline_spinner_row, parent, false)
    // Only the last choice has a position equal to choices.size, and only it hides its divider.
    if (position == choices.size) {
      view.findViewById<Keyline>(R.id.keyline).visibility = View.GONE
    }

    val customView = getCustomView(position, view)
    // The listener gets the adapter position, which is one more than the index in choices.
    customView.setOnClickListener { spinnerItemClickListener.onItemClick(position) }
    return customView
  }

  fun getCustomView(position: Int, convertView: View?): View {
    // The view must contain spinnerItemLabel, and a null view throws here.
    val choiceTextView = convertView!!.findViewById<TextView>(R.id.spinnerItemLabel)
    choiceTextView.text = choices[position - 1].text.getWithDefaultLocale()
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
    hintText.text = context.getString(R.string.SURVEY_SPIN_SELECT_VALUE)

    // To hide the hint in the pop-up list we alter its height
    if (dropdown) {
      // A height of 1 plus GONE keeps the hint from taking space in the pop-up, while it still
      // holds position 0.
      val params = view.layoutParams
      params.height = 1
      view.layoutParams = params

      // Hide the hint also
      view.visibility = View.GONE
    }
    return view
  }
}

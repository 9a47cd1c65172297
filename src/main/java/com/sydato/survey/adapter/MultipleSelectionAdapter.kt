/*
 * Shows a question's choices as a checkbox list sorted by their order value, and keeps the ids of
 * checked choices in one list that binding and the check listener share. Binding seeds that list
 * from a stored answer, and each user toggle updates it and hands it to the selection listener.
 * When the view model is answered and the answer key is being viewed, rows are also marked correct
 * or wrong.
 */
package com.sydato.survey.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.sydato.survey.R
import com.sydato.survey.model.Choice
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.MultipleChoiceListQuestion

class MultipleSelectionAdapter(
  val context: Context,
  val viewModel: SurveyItemViewModel,
  private val selectionListener: SelectionListener
) : RecyclerView.Adapter<MultipleSelectionAdapter.ViewHolder>() {

  /**
   * Ids of checked choices: binding only adds ids from the stored answer, and user toggles add or
   * remove them through the checkbox listener.
   */
  private var checkedChoices: MutableList<Int> = mutableListOf()
  /**
   * Reading question here works because viewModel is set by the constructor before this
   * initializer runs.
   */
  private val choices: List<Choice> = question.choices.sortedWith(compareBy { it.order })
    

  val question: MultipleChoiceListQuestion
    get() = viewModel.question as MultipleChoiceListQuestion

  inner class ViewHolder(var choice: RelativeLayout) : RecyclerView.ViewHolder(choice)

  override fun getItemCount(): Int {
    return question.choices.size
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val choice = choices[position]

    holder.choice.findViewById<AppCompatCheckBox>(R.id.checkbox).text = choice.text.getWithDefaultLocale()
    // The check listener reads the id from this tag, so a recycled holder reports the choice it is
    // bound to now.
    holder.choice.tag = choice.id

    // A row bound before keeps its listener, check, mark and background: the listener must not
    // hear this binding, and the rest is set again for this choice below.
    holder.choice.findViewById<AppCompatCheckBox>(R.id.checkbox).setOnCheckedChangeListener(null)
    holder.choice.findViewById<ImageView>(R.id.checkAnswer).visibility = View.GONE
    holder.choice.background = null

    // Seeding runs on every bind, and the contains check stops a rebound row from adding the same
    // id twice.
    if (viewModel.isAnswered && viewModel.answer!!.multipleChoiceAnswerIds.contains(choice.id)) {
      if (!checkedChoices.contains(choice.id)) checkedChoices.add(choice.id)
    }
    holder.choice.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked = checkedChoices.contains(choice.id)

    if (viewModel.isAnswered && viewModel.isViewingAnswersKey) {
      if (viewModel.answer!!.multipleChoiceAnswerIds.contains(choice.id) ) {
        holder.choice.findViewById<ImageView>(R.id.checkAnswer).visibility =  View.VISIBLE
        if(viewModel.answerKey!!.multipleChoiceAnswerIds != null && viewModel.answerKey!!.multipleChoiceAnswerIds.isNotEmpty()) {
          // Key ids are compared as strings while answer ids are ints, so a chosen id 4 matches
          // the key entry "4".
          if(viewModel.answerKey!!.multipleChoiceAnswerIds.contains(choice.id.toString())){
            holder.choice.setBackgroundResource(R.drawable.bg_correct_answer)
            holder.choice.findViewById<ImageView>(R.id.checkAnswer).setImageResource(R.drawable.ic_correct_answer)
          }else{
            holder.choice.setBackgroundResource(R.drawable.bg_wrong_answer)
            holder.choice.findViewById<ImageView>(R.id.checkAnswer).setImageResource(R.drawable.ic_wrong_answer)
          }
        } else {
          // If the key has no ids, every chosen row is shown as correct.
          holder.choice.setBackgroundResource(R.drawable.bg_correct_answer)
          holder.choice.findViewById<ImageView>(R.id.checkAnswer).setImageResource(R.drawable.ic_correct_answer)
        }
      } else if(viewModel.answerKey!!.multipleChoiceAnswerIds != null && viewModel.answerKey!!.multipleChoiceAnswerIds.contains(choice.id.toString())){
        // A choice that is in the key but was not picked still gets the correct mark, so the
        // missed answer shows.
        holder.choice.findViewById<ImageView>(R.id.checkAnswer).visibility =  View.VISIBLE
        holder.choice.setBackgroundResource(R.drawable.bg_correct_answer)
        holder.choice.findViewById<ImageView>(R.id.checkAnswer).setImageResource(R.drawable.ic_correct_answer)
      }
    }

    // This is attached after the pre-check, so a restored answer is not reported back.
    setCheckChangedListener(holder)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val choice = LayoutInflater.from(context).inflate(R.layout.checkbox_item, parent, false) as RelativeLayout
    return ViewHolder(choice)
  }

  private fun setCheckChangedListener(holder: ViewHolder) {
    holder.choice.findViewById<AppCompatCheckBox>(R.id.checkbox)
      .setOnCheckedChangeListener { _, isChecked ->
        val choiceId = holder.choice.tag as Int
        if (isChecked) {
          checkedChoices.add(choiceId)
        } else {
          checkedChoices.remove(choiceId)
        }
        // The listener receives the adapter's own list instance, which later toggles keep
        // changing.
        selectionListener.updatedSelectedChoices(checkedChoices)
      }
  }

  interface SelectionListener {
    fun updatedSelectedChoices(choiceIds: List<Int>)
  }
}

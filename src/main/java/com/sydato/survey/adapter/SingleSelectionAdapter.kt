/*
 * Every bind reads state fresh from the view model, so the rows hold no selection of their own and
 * a rebind is the only way they change. Checked state comes from the answer's ids and marks from
 * the answer key's ids.
 */
package com.sydato.survey.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import com.sydato.survey.R
import com.sydato.survey.model.Choice
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.MultipleChoiceListQuestion

/**
 * Radio rows for a single-selection question, in the choices' order. A tap reports the choice;
 * the rows then show the view model's new answer. With the answer key, the picked row and the
 * correct rows are marked.
 */
class SingleSelectionAdapter(
        val context: Context,
        val viewModel: SurveyItemViewModel,
        private val selectionListener: SelectionListener
) : RecyclerView.Adapter<SingleSelectionAdapter.ViewHolder>() {

    interface SelectionListener {
        fun onChoiceSelected(choice: Choice)
    }

    /**
     * Sorted once at construction by order. The question must be a MultipleChoiceListQuestion, or
     * the cast throws.
     */
    private val choices: List<Choice> =
            (viewModel.question as MultipleChoiceListQuestion).choices.sortedWith(compareBy { it.order })

    inner class ViewHolder(var choice: RelativeLayout) : RecyclerView.ViewHolder(choice)

    override fun getItemCount() = choices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.radio_item, parent, false) as RelativeLayout)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val choice = choices[position]
        val radio = holder.choice.findViewById<AppCompatRadioButton>(R.id.radio)
        val checkAnswer = holder.choice.findViewById<ImageView>(R.id.checkAnswer)
        // A missing answer or id list means the choice is not picked.
        val picked = viewModel.answer?.multipleChoiceAnswerIds?.contains(choice.id) == true

        radio.text = choice.text.withDefaultLocale
        radio.isChecked = picked
        radio.setOnClickListener {
            selectionListener.onChoiceSelected(choice)
            // Rebinds every row after the listener has run, so the old pick unchecks; each radio
            // shows only what the view model holds at that point.
            notifyDataSetChanged()
        }

        // Reset first, because rows are recycled and would otherwise keep another choice's marks.
        holder.choice.background = null
        checkAnswer.visibility = View.GONE
        // Without an answer key, the rows stay unmarked.
        val correct = viewModel.answerKey?.multipleChoiceAnswerIds ?: return
        // A key without ids accepts any answer.
        val isCorrect = if (correct.isEmpty()) picked else correct.contains(choice.id.toString())
        if (picked || isCorrect) {
            checkAnswer.visibility = View.VISIBLE
            holder.choice.setBackgroundResource(if (isCorrect) R.drawable.bg_correct_answer else R.drawable.bg_wrong_answer)
            checkAnswer.setImageResource(if (isCorrect) R.drawable.ic_correct_answer else R.drawable.ic_wrong_answer)
        }
    }
}

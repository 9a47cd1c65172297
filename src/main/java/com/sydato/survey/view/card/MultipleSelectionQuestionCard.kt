/*
 * Lists the choices of a multiple-selection question as checkboxes in a recycler view. Each time
 * the checked set changes, the choices are reported, or the answer is cleared if nothing is
 * checked. For questions that need an exact number of answers, unchecked boxes are dimmed and
 * disabled while the view model counts as answered. setViewModel must run before bindObject, which
 * builds the adapter from the view model.
 */
package com.sydato.survey.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatCheckBox

import com.sydato.survey.R
import com.sydato.survey.adapter.MultipleSelectionAdapter
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.MultipleChoiceListQuestion
import com.sydato.survey.model.question.MultipleChoiceListQuestion.MultipleSelectionQuestion
import com.sydato.survey.model.question.MultipleChoiceQuestion
import com.sydato.survey.validator.MultipleSelectionValidator
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView

class MultipleSelectionQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<MultipleSelectionQuestion>(context, attrs), MultipleSelectionAdapter.SelectionListener {

    private lateinit var multipleSelectionAdapter: MultipleSelectionAdapter

    private val multipleChoiceRecyclerView: GuidebookRecyclerView
        get() = findViewById(R.id.multipleChoiceRecyclerView)

    fun setAdapter() {
        multipleSelectionAdapter = MultipleSelectionAdapter(context, viewModel, this)
        multipleChoiceRecyclerView.adapter = multipleSelectionAdapter
        // Once every choice cell is laid out, update which checkboxes are enabled
        multipleChoiceRecyclerView.addOnLayoutChangeListener(View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val layoutChildrenCount = multipleChoiceRecyclerView.childCount
            if (layoutChildrenCount == multipleSelectionAdapter.itemCount) {
                determineCriteriaFulfilled()
            }
        })
    }

    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)
        // The validator is built from the stored question as a list question.
        viewModel.validator = MultipleSelectionValidator(question as MultipleChoiceListQuestion)
    }

    private fun determineCriteriaFulfilled() {
        // Only questions that need an exact number of answers lock the boxes. For other questions
        // the boxes are left as they are.
        if ((viewModel.question as MultipleChoiceQuestion).requireExactNumOfAnswers) {
            enableCheckboxes(!viewModel.isAnswered)
        }
    }

    private fun enableCheckboxes(enabled: Boolean) {
        val layoutChildrenCount = multipleChoiceRecyclerView.childCount
        for (i in 0 until layoutChildrenCount) {
            val multipleSelectionCell = multipleChoiceRecyclerView.getChildAt(i)
            val checkBox = multipleSelectionCell.findViewById<AppCompatCheckBox>(R.id.checkbox)
            // Checked boxes stay enabled, so the user can still uncheck one and free up a slot.
            if (!checkBox.isChecked) {
                // Disabled boxes fade to half opacity over 300 ms, and enabled boxes return to
                // full opacity.
                val alpha = if (enabled) 1f else 0.5f
                checkBox.animate().alpha(alpha).setDuration(300)
                checkBox.isEnabled = enabled
            }
        }
    }

    override fun updatedSelectedChoices(checkedChoiceIds: List<Int>) {
        // An empty selection clears the answer instead of reporting an empty list.
        if (checkedChoiceIds.size == 0) {
            onQuestionCleared()
        } else {
            onQuestionInteraction(checkedChoiceIds)
        }
        // The boxes are re-evaluated after every change. A box unchecked from a full set enables
        // the other boxes again once the view model no longer counts as answered.
        determineCriteriaFulfilled()
    }

    override fun bindObject(question: MultipleSelectionQuestion) {
        super.bindObject(question)
        setAdapter()
        // In answer-key mode the card is disabled after the adapter is attached.
        if (viewModel.isViewingAnswersKey) {
            isEnabled = false
        }
    }
}

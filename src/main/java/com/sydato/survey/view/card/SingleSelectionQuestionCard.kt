/*
 * Shows a single-choice survey question as a card whose choices come from a SingleSelectionAdapter
 * in a recycler view. A caller first provides the view models, which install a validator and lock
 * the card in answer-key mode. Binding a question then builds the adapter with the card itself as
 * the selection listener. Each selection runs a branch check, reports the chosen id and refreshes
 * the header badge. In answer-key mode the score text is shown based on whether the stored answer
 * matches the key.
 */
package com.sydato.survey.view.card

import android.content.Context
import android.util.AttributeSet

import com.sydato.survey.R
import com.sydato.survey.adapter.SingleSelectionAdapter
import com.sydato.survey.listener.QuestionInteractionListener
import com.sydato.survey.model.Choice
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.MultipleChoiceListQuestion.SingleSelectionQuestion
import com.sydato.survey.validator.SurveyAnswerValidator
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView

class SingleSelectionQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<SingleSelectionQuestion>(context, attrs), SingleSelectionAdapter.SelectionListener {
    private lateinit var adapter: SingleSelectionAdapter

    /**
     * True when any stored answer id, as a string, is in the key's ids; for example, key ["3","5"]
     * and answer [5] gives true. When the key has no ids, any answered state counts as correct.
     */
    private val isAnswerCorrect: Boolean
        get() {

            val canEvaluate = viewModel.answerKey!!.multipleChoiceAnswerIds != null &&
                    !viewModel.answerKey!!.multipleChoiceAnswerIds.isEmpty()

            if (canEvaluate) {
                return if (viewModel.answer == null) {
                    false
                } else
                    !viewModel.answerKey!!.multipleChoiceAnswerIds.intersect(viewModel.answer!!.multipleChoiceAnswerIds.map { i ->
                        i.toString()
                    }).isEmpty()
            } else {
                // No key ids to compare against, so answering at all counts as correct.
                return viewModel.isAnswered
            }

        }

    override fun onChoiceSelected(choice: Choice) {
        // Only an unbranched question asks for a branch check, and uuid must already be set or the
        // `!!` throws.
        if (!viewModel.isBranched) {
            questionInteractionListener.checkForQuestionBranch(question.questionNumber, choice, uuid!!)
        }
        questionInteractionListener.onQuestionInteraction(question, choice.id)
        refreshHeaderBadge()
    }

    /**
     * Builds the adapter from the current viewModel, so a view model must be set before this runs.
     */
    fun setAdapter(selectionListener: SingleSelectionAdapter.SelectionListener) {
        adapter = SingleSelectionAdapter(context, viewModel, selectionListener)
        val choiceRecyclerView = findViewById<GuidebookRecyclerView>(R.id.multipleChoiceRecyclerView)
        choiceRecyclerView.adapter = adapter
    }

    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)

        // In answer-key mode the card is read-only.
        if (viewModel.isViewingAnswersKey) {
            isEnabled = false
        }
        viewModel.setValidator(SurveyAnswerValidator())

    }


    override fun bindObject(question: SingleSelectionQuestion) {
        super.bindObject(question)

        // The card is its own selection listener, so taps reach onChoiceSelected.
        setAdapter(this)

        if (viewModel.isViewingAnswersKey) {
            updateSingleChoiceQuestionScoreText(question.pointValue, isAnswerCorrect)
        }

        if (viewModel.isViewingAnswersKey) {
            isEnabled = false
        }
    }

    /**
     * The order matters: the view model and interaction listener must be in place before the
     * adapter is built from them.
     */
    fun setAdapter(viewModels: Map<String, SurveyItemViewModel>, selectionListener: SingleSelectionAdapter.SelectionListener, questionInteractionListener: QuestionInteractionListener) {
        setViewModel(viewModels)
        super.questionInteractionListener = questionInteractionListener
        setAdapter(selectionListener)
    }

}

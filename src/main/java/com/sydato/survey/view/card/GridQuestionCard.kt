/*
 * Shows the child questions of a grid question one per page in a pager and records each choice
 * against the child on the current page. Picking a choice reports it and moves to the next page
 * after a short delay. Each page change updates the header, and in answer-key mode it also shows
 * the score. setViewModel must run before bindObject, because bindObject reads the view model map
 * and the grid question that setViewModel stores.
 */
package com.sydato.survey.view.card

import android.content.Context
import android.os.Handler
import android.util.AttributeSet

import androidx.viewpager.widget.ViewPager

import com.sydato.survey.R
import com.sydato.survey.adapter.GridAdapter
import com.sydato.survey.adapter.SingleSelectionAdapter
import com.sydato.survey.model.Choice
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.GridQuestion
import com.sydato.survey.model.question.Question
import com.sydato.survey.validator.GridValidator
import com.sydato.survey.view.DynamicHeightViewPager
import com.sydato.survey.view.SurveyItemView

class GridQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<GridQuestion>(context, attrs), SingleSelectionAdapter.SelectionListener {

    private var adapter: GridAdapter? = null
    private var viewModels: Map<String, SurveyItemViewModel>? = null
    private var gridQuestion: GridQuestion? = null

    private val gridViewPager: DynamicHeightViewPager
        get() = findViewById(R.id.gridViewPager)

    /**
     * Becomes true as soon as any child's view model has a non-null answerKey. Children that have
     * no view model are skipped.
     */
    val isViewingAnswersKey: Boolean
        get() {
            for (childQuestion in gridQuestion!!.getQuestions()) {
                val viewModel = viewModels!![childQuestion.getUuid()]
                if (null != viewModel?.answerKey) {
                    return true
                }
            }
            return false
        }

    /**
     * Adds the point value of each child whose view model reports isAnswerCorrect(). Children without
     * a view model add nothing. Example: children worth 2, 3 and 5, with the first and third
     * marked, give 7.
     */
    val answerKeyScore: Int
        get() {
            var score = 0
            for (childQuestion in gridQuestion!!.getQuestions()) {
                val viewModel = viewModels!![childQuestion.getUuid()]
                if (viewModel != null && viewModel.isAnswerCorrect()) {
                    score += viewModel.question.pointValue
                }
            }
            return score
        }

    override fun onChoiceSelected(choice: Choice) {
        // The child is chosen by the pager's current page index, so page 0 maps to the first child
        // question.
        val currentQuestion: Question = gridQuestion!!.getQuestions().get(gridViewPager.currentItem)
        currentQuestion.setType(Question.Type.GRID.type)
        // The type is set to the grid type before the child is reported, so the interaction is
        // recorded as part of a grid.
        onQuestionInteraction(currentQuestion, choice.id)

        // Move on to the next child question after a short delay
        Handler().postDelayed({ gridViewPager.currentItem = gridViewPager.currentItem + 1 }, 300)
    }

    /**
     * The same map goes to the superclass, to this card and to the validator, so all three see the
     * same child view models.
     */
    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)
        this.viewModels = viewModels
        // This depends on the superclass having already stored the question.
        gridQuestion = super.question as GridQuestion
        viewModel.validator = GridValidator(gridQuestion!!, viewModels)
    }

    override fun bindObject(question: GridQuestion) {
        super.bindObject(question)
        adapter = GridAdapter(context, question, viewModels!!, this, questionInteractionListener)
        gridViewPager.adapter = adapter
        // Reopening the card returns to the child that was last viewed instead of the first one.
        gridViewPager.currentItem = viewModel.lastViewedChildPosition
        // The header position is 1-based. For example, page 0 shows position 1.
        updateHeaderDetail(gridQuestion!!.getHeaderDetailText(context, gridViewPager.currentItem + 1))

        if (isViewingAnswersKey) {
            updateGridQuestionHeaderDetail(answerKeyScore)
        }

        gridViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Reports the parent question's uuid together with the new page index.
                onChildQuestionViewed(gridQuestion!!.getUuid(), position)
                updateHeaderDetail(gridQuestion!!.getHeaderDetailText(context, position + 1))

                if (isViewingAnswersKey) {
                    updateGridQuestionHeaderDetail(answerKeyScore)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
}

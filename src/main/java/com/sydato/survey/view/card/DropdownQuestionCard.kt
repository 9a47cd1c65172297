/*
 * Shows a multiple-choice question as a dropdown spinner and reports the picked choice's id
 * through onQuestionInteraction. setViewModel must run before bindObject, because it puts the
 * validator on the view model that bindObject and isAnswerCorrect read. bindObject fills the
 * spinner from the choices sorted by order and restores a saved answer. In answer-key mode it also
 * disables the card, shows the score and the correct choices, and marks the answer right or wrong.
 * Spinner positions sit one above adapter indexes, so a click reads the choice one slot back and a
 * restore selects one slot forward.
 */
package com.sydato.survey.view.card

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sydato.survey.R
import com.sydato.survey.adapter.DropdownAdapter
import com.sydato.survey.model.Choice
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.MultipleChoiceDropdownQuestion
import com.sydato.survey.validator.SurveyAnswerValidator
import com.sydato.survey.view.CollapsableSpinner
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.themeable.GBLinearLayout
import com.sydato.ui.util.AppThemeUtil
import com.sydato.util.DimensionUtil

class DropdownQuestionCard(
        context: Context,
        attrs: AttributeSet
) : SurveyItemView<MultipleChoiceDropdownQuestion>(context, attrs), DropdownAdapter.SpinnerItemClickListener {

    /**
     * Rebuilt on every bindObject; the restore loop maps a Choice to its index through it, so the
     * sorted order decides which spinner row gets selected.
     */
    private lateinit var adapter: DropdownAdapter

    /**
     * With no key ids (null or empty), any given answer counts as correct. Otherwise the answer is
     * correct if any answered id, turned into a string to match the key's string ids, is in the
     * key. Example: key ["3","7"] and answer [7, 9] share "7", giving true, while answer [9] gives
     * false.
     */
    private val isAnswerCorrect: Boolean
        get() = if (viewModel.answerKey!!.multipleChoiceAnswerIds?.isNotEmpty() != true) {
            viewModel.isAnswered
        } else if (viewModel.answer == null) {
            false
        } else {
            viewModel.answerKey!!.multipleChoiceAnswerIds.intersect(viewModel.answer!!.multipleChoiceAnswerIds.map { it.toString() }).isNotEmpty()
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Gives the spinner a transparent fill with a 3dp keyline-coloured stroke, replacing the
        // background set by the layout.
        val shape = context.getDrawable(R.drawable.card_bgd) as GradientDrawable
        shape.setStroke(
                DimensionUtil.dpToPx(context, 3f),
                AppThemeUtil.getColor(context, R.color.card_keyline)
        )
        shape.setColor(Color.TRANSPARENT)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinner).background = shape
    }

    override fun onItemClick(position: Int) {
        findViewById<CollapsableSpinner>(R.id.dropdownSpinner)?.setSelection(position)
        findViewById<CollapsableSpinner>(R.id.dropdownSpinner)?.onDetachedFromWindow()

        // The clicked position is one past the choice's index, the reverse of the +1 that
        // bindObject adds when restoring; for example, clicking position 2 reads the item at 1.
        val multipleChoice = findViewById<CollapsableSpinner>(R.id.dropdownSpinner).getItemAtPosition(position - 1) as Choice

        onQuestionInteraction(multipleChoice.id)
    }

    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        // super must run first so that viewModel is set before the validator is attached to it.
        super.setViewModel(viewModels)
        viewModel.validator = SurveyAnswerValidator()
    }

    override fun bindObject(question: MultipleChoiceDropdownQuestion) {
        super.bindObject(question)

        // Choices are sorted ascending by order for display, while the answer-key text below walks
        // question.choices in their given order.
        adapter = DropdownAdapter(
            context, question.choices.sortedWith(compareBy { it.order }), this
        )
        findViewById<CollapsableSpinner>(R.id.dropdownSpinner)?.adapter = adapter

        // This runs before the isAnswered check, so the score text is set even for an unanswered
        // question.
        if (viewModel.isViewingAnswersKey) {
            isEnabled = false
            updateSingleChoiceQuestionScoreText(question.pointValue, isAnswerCorrect)
        }

        // Nothing below runs for an unanswered question, so no selection is restored and no key
        // text or right/wrong mark is set.
        if (!viewModel.isAnswered) {
            return
        }

        if (viewModel.isViewingAnswersKey) {
            if (viewModel.answerKey!!.multipleChoiceAnswerIds?.isNotEmpty() == true) {
                findViewById<TextView>(R.id.answerKey).visibility = View.VISIBLE
                findViewById<TextView>(R.id.correctTitle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.answerKey).text = viewModel.answerKey!!.multipleChoiceAnswerIds?.joinToString(", ")
                // Builds a comma-separated list of the key's choice texts in question.choices
                // order, and this list is what the answerKey view ends up showing; for example,
                // choices A(1), B(2), C(3) with key ["3","1"] give "A, C".
                var text = ""
                question.choices.forEach {
                    if (viewModel.answerKey!!.multipleChoiceAnswerIds?.contains(it.id.toString()) == true) {
                        text += if (text == "") it.text.withDefaultLocale else ", ${it.text.withDefaultLocale}"
                    }
                }
                findViewById<TextView>(R.id.answerKey).text = text
            }
        } else {
            findViewById<TextView>(R.id.answerKey).visibility = View.GONE
            findViewById<TextView>(R.id.correctTitle).visibility = View.GONE
        }

        // Only the first answered id is matched. return@let just moves on to the next choice,
        // while the plain return on a match is a non-local return that leaves bindObject entirely.
        question.choices.forEach { choice ->
            viewModel.answer!!.multipleChoiceAnswerIds.let {
                if (it.isEmpty() || it.first() != choice.id) return@let
                // The +1 turns the adapter index into the spinner position, mirroring the -1 in
                // onItemClick.
                findViewById<CollapsableSpinner>(R.id.dropdownSpinner).setSelection(adapter.getPosition(choice) + 1)
                if (viewModel.isViewingAnswersKey) {
                    findViewById<ImageView>(R.id.checkAnswer).visibility = View.VISIBLE
                    // An empty key marks any answer correct, matching isAnswerCorrect.
                    if (viewModel.answerKey!!.multipleChoiceAnswerIds?.isNotEmpty() == true) {
                        if (viewModel.answerKey!!.multipleChoiceAnswerIds?.contains(choice.id.toString()) == true) {
                            findViewById<GBLinearLayout>(R.id.viewSpinner).setBackgroundResource(R.drawable.bg_correct_answer)
                            findViewById<ImageView>(R.id.checkAnswer).setImageResource(R.drawable.ic_correct_answer)
                        } else {
                            findViewById<GBLinearLayout>(R.id.viewSpinner).setBackgroundResource(R.drawable.bg_wrong_answer)
                            findViewById<ImageView>(R.id.checkAnswer).setImageResource(R.drawable.ic_wrong_answer)
                        }
                    } else {
                        findViewById<GBLinearLayout>(R.id.viewSpinner).setBackgroundResource(R.drawable.bg_correct_answer)
                        findViewById<ImageView>(R.id.checkAnswer).setImageResource(R.drawable.ic_correct_answer)
                    }
                    // The spinner itself is painted white, while the surrounding viewSpinner
                    // carries the correct or wrong background.
                    findViewById<CollapsableSpinner>(R.id.dropdownSpinner).setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                }
                return
            }
        }
    }
}

/*
 * Abstract card that renders one survey question and relays the user's answers to a
 * QuestionInteractionListener. The view's tag holds the question uuid, and setViewModel uses it to
 * pick this card's SurveyItemViewModel out of a map. Call setTag or initChildCard, then
 * setViewModel and setListeners, before bindObject or any interaction callback, because both
 * lateinit fields are read there. Each onQuestionInteraction overload and onQuestionCleared
 * forwards to the listener and then redraws the header badge from the view model's answered state.
 * Subclasses supply the answer controls and may override getValidator.
 */
package com.sydato.survey.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.sydato.bindableadapter.Bindable
import com.sydato.models.ThemeColor
import com.sydato.survey.R
import com.sydato.survey.listener.QuestionInteractionListener
import com.sydato.survey.model.SurveyItem
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.Question
import com.sydato.survey.validator.SurveyAnswerValidator
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.themeable.GBCardView

abstract class SurveyItemView<T : SurveyItem>(
        context: Context,
        val attrs: AttributeSet
) : GBCardView(context, attrs), Bindable<T>, AppThemeThemeable {

    /**
     * Assigned by findViewById in bindObject or initChildCard; any header method called before
     * either throws because the field is lateinit.
     */
    private lateinit var header: QuestionHeaderView

    protected lateinit var viewModel: SurveyItemViewModel
    protected lateinit var questionInteractionListener: QuestionInteractionListener

    val question: Question
        get() = viewModel.question

    // The question's uuid is stored as the view tag
    protected val uuid: String?
        get() = tag as String?

    override fun applyTheme(theme: AppTheme?) {
        // The theme must be non-null and store CARD_BGD as a Number; otherwise this throws.
        setBackgroundColor((theme!![ThemeColor.CARD_BGD] as Number).toInt())
    }

    override fun bindObject(question: T) {
        elevation = context.resources.getDimension(R.dimen.card_elevation)

        setCardMargins()

        // The header is looked up again on every bind, so a recycled view always points at its own
        // header child.
        header = findViewById(R.id.header)
        header.setHeaderDetail(
            viewModel.isAnswered,
            question as Question,
            viewModel.isViewingAnswersKey,
            viewModel.isAnswerCorrect
        )

        // The formatted string combines the question number with the default-locale question text;
        // header.setQuestionText receives it as HTML.
        val htmlQuestionText = context.getString(
            R.string.SURVEY_QUESTION_TEXT,
            question.questionNumber,
            question.text.withDefaultLocale
        )

        header.setQuestionText(htmlQuestionText)
    }

    open fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        // Without an entry for this card's uuid, the current viewModel is kept; if it was never
        // set, later reads of question throw.
        viewModel = viewModels[uuid] ?: return
    }

    protected open fun getValidator(): SurveyAnswerValidator {
        return SurveyAnswerValidator()
    }

    protected open fun onQuestionCleared() {
        questionInteractionListener.onQuestionCleared(question.uuid)
        refreshHeaderBadge()
    }

    protected open fun onQuestionInteraction(choiceId: Int) {
        questionInteractionListener.onQuestionInteraction(question, choiceId)
        refreshHeaderBadge()
    }

    /**
     * This overload reports an arbitrary question, such as a child question, but the badge is
     * still refreshed from this card's own view model.
     */
    protected open fun onQuestionInteraction(question: Question, choiceId: Int) {
        questionInteractionListener.onQuestionInteraction(question, choiceId)
        refreshHeaderBadge()
    }

    protected open fun onQuestionInteraction(choiceIds: List<Int>) {
        questionInteractionListener.onQuestionInteraction(question, choiceIds)
        refreshHeaderBadge()
    }

    protected open fun onQuestionInteraction(answer: String) {
        questionInteractionListener.onQuestionInteraction(question, answer)
        refreshHeaderBadge()
    }

    protected open fun onChildQuestionViewed(uuid: String, currentPageIndex: Int) {
        questionInteractionListener.onChildQuestionViewed(uuid, currentPageIndex)
    }

    private fun emboldenQuestionText(boldText: Boolean) {
        val questionText = header.findViewById<TextView>(R.id.question)
        val style = if (boldText) Typeface.BOLD else Typeface.NORMAL
        questionText.setTypeface(header.findViewById<TextView>(R.id.question).typeface, style)
    }

    protected fun refreshHeaderBadge() {
        header.setBadge(
            viewModel.isAnswered,
            viewModel.isViewingAnswersKey,
            question
        )
    }

    protected fun setCardMargins() {
        // Margins change only when the parent supplies MarginLayoutParams; vertical margins are
        // always reset to 0.
        val layoutParams = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val padding = resources.getDimension(R.dimen.base_h_padding).toInt()
        layoutParams.setMargins(padding, 0, padding, 0)
        // Reassigning the params makes the view request a new layout with the new margins.
        setLayoutParams(layoutParams)
    }

    protected fun setTag(uuid: String) {
        tag = uuid
    }

    fun setListeners(questionInteractionListener: QuestionInteractionListener) {
        this.questionInteractionListener = questionInteractionListener
    }

    fun setQuestionText(questionText: String) {
        header.setQuestionText(questionText)
    }

    fun updateHeaderDetail(text: String) {
        header.updateHeaderDetail(
            question.requiresAnswer,
            text,
            question.pointValue,
            question.shouldShowPointValue,
            viewModel.isViewingAnswersKey,
            viewModel.isAnswerCorrect
        )
    }

    fun updateGridQuestionHeaderDetail(highestCorrectRowScore: Int) {
        header.updateGridQuestionHeaderDetail(highestCorrectRowScore, question.pointValue)
    }

    fun updateSingleChoiceQuestionScoreText(pointValue: Int, isAnswerCorrect: Boolean) {
        header.updateSingleChoiceQuestionScoreText(pointValue, isAnswerCorrect)
    }

    /**
     * This sets up a nested question card without a view model: it sets the tag, shows only the
     * question text and hides the header detail area.
     */
    fun initChildCard(question: Question) {
        setCardMargins()
        tag = question.uuid

        header = findViewById(R.id.header)
        header.findViewById<FrameLayout>(R.id.headerDetailContainer).visibility = View.GONE
        header.setQuestionText(question.questionText)
    }

    /**
     * While the card is disabled, it intercepts every touch so its child answer controls never get
     * one.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?) = !isEnabled
}

/*
 * Shows a sliding-scale question as a SeekBar whose 0-based progress is shifted by the question's
 * minimum to give the displayed value. When the layout is inflated, the bar, thumb and tick marks
 * are tinted from the card background. Binding sets the range, restores any stored answer and, in
 * answer-key mode, styles the bar as correct or wrong. Dragging updates the label continuously,
 * but the answer is reported only when the touch ends. The shared `min` field links binding to the
 * offset calculation, so binding must happen before any progress is converted.
 */
package com.sydato.survey.view.card

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.sydato.survey.R
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.SlidingScaleQuestion
import com.sydato.survey.validator.SurveyAnswerValidator
import com.sydato.survey.view.SurveyItemView
import com.sydato.ui.themeable.GBLinearLayout
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.DrawableUtil
import com.sydato.ui.util.lightenOrDarkenBy
import com.sydato.util.DimensionUtil

class SlidingScaleQuestionCard(context: Context, attrs: AttributeSet) : SurveyItemView<SlidingScaleQuestion>(context, attrs) {
    /**
     * Offset between SeekBar progress, which starts at 0, and scale values; set in bindObject.
     */
    private var min: Int = 0

    /**
     * Converts progress to a scale value: with scaleMin 1, progress 4 gives "5".
     */
    fun calculateSeekBarValueWithOffset(progress: Int): String {
        return (progress + min).toString()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        val seekBar = findViewById<SeekBar>(R.id.seekBar)

        // sets the accent color to a lightened or darkened version of the card background color
        val cardBackgroundColor = AppThemeUtil.getColor(context, R.color.card_bgd)
        val accentColor = cardBackgroundColor.lightenOrDarkenBy(0.2f)

        // left progress and background bar enabling custom colors
        val progressDrawable = seekBar.progressDrawable as LayerDrawable
        val leftbarProgress = progressDrawable.findDrawableByLayerId(android.R.id.progress) as Drawable
        val leftbarBackground = progressDrawable.findDrawableByLayerId(android.R.id.background) as Drawable
        DrawableUtil.tint(leftbarProgress, accentColor)
        DrawableUtil.tint(leftbarBackground, accentColor)

        // configuring thumb
        val thumb = seekBar.thumb as GradientDrawable
        // equivalent to setting cardBackgroundColor color
        thumb.setColor(cardBackgroundColor)
        thumb.setStroke(DimensionUtil.dpToPx(context, 3f), accentColor)
        seekBar.thumb = thumb

        // configuring tick marks (build version 24+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val tickMark = context.getDrawable(R.drawable.tick_mark)
            tickMark?.setTint(accentColor)
            seekBar.tickMark = tickMark
        }
    }

    override fun setViewModel(viewModels: Map<String, SurveyItemViewModel>) {
        super.setViewModel(viewModels)
        viewModel.setValidator(SurveyAnswerValidator())
    }

    override fun bindObject(question: SlidingScaleQuestion) {
        super.bindObject(question)

        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        val minTextView = findViewById<TextView>(R.id.minTextView)
        val maxTextView = findViewById<TextView>(R.id.maxTextView)
        val selection = findViewById<TextView>(R.id.selection)
        val checkAnswer = findViewById<ImageView>(R.id.checkAnswer)
        val viewSeekbar = findViewById<GBLinearLayout>(R.id.viewSeekbar)
        val answerKey = findViewById<TextView>(R.id.answerKey)
        val correctTitle = findViewById<TextView>(R.id.correctTitle)

        min = question.scaleMin
        // The bar runs from 0 to max-min; for a 1 to 10 scale, max is 9.
        seekBar.max = question.scaleMax - question.scaleMin
        minTextView.text = question.scaleMin.toString() + " - " + question.scaleMinLabel
        maxTextView.text = question.scaleMax.toString() + " - " + question.scaleMaxLabel

        if (viewModel.isAnswered) {
            // The stored answer is a numeric string; "7" with min 1 gives progress 6. A
            // non-numeric answer throws.
            seekBar.progress = viewModel.answer!!.answer.toInt() - min
            selection.text = viewModel.answer!!.answer
        } else {
            // Progress 0 is the scale minimum, so the label shows a prompt rather than a value to
            // mark that nothing is chosen yet.
            seekBar.progress = 0
            selection.text = context.getString(R.string.SURVEY_SELECT_A_VALUE)
        }

        if (viewModel.isViewingAnswersKey) {
            isEnabled = false
        }

        if (viewModel.isAnswered && viewModel.isViewingAnswersKey) {
            checkAnswer.visibility = View.VISIBLE
            if (!viewModel.answer!!.multipleChoiceAnswerIds.contains(viewModel.answer!!.answer.toInt())) {
                // Colouring depends only on the answer key. With key ids present, the bar is
                // correct if they contain the answer string and wrong otherwise. With no key ids,
                // the bar is always shown as correct.
                if (viewModel.answerKey!!.multipleChoiceAnswerIds != null && !viewModel.answerKey!!.multipleChoiceAnswerIds.isEmpty()) {
                    if (viewModel.answerKey!!.multipleChoiceAnswerIds.contains(viewModel.answer!!.answer)) {
                        viewSeekbar.setBackgroundResource(R.drawable.bg_correct_answer)
                        checkAnswer.setBackgroundResource(R.drawable.bg_correct_answer)
                    } else {
                        viewSeekbar.setBackgroundResource(R.drawable.bg_wrong_answer)
                        checkAnswer.setBackgroundResource(R.drawable.bg_wrong_answer)
                        checkAnswer.setImageResource(R.drawable.ic_wrong_answer)
                    }
                } else {
                    viewSeekbar.setBackgroundResource(R.drawable.bg_correct_answer)
                    checkAnswer.setBackgroundResource(R.drawable.bg_correct_answer)
                }
            } else {
                if (viewModel.answerKey!!.multipleChoiceAnswerIds != null && !viewModel.answerKey!!.multipleChoiceAnswerIds.isEmpty()) {
                    if (viewModel.answerKey!!.multipleChoiceAnswerIds.contains(viewModel.answer!!.answer)) {
                        viewSeekbar.setBackgroundResource(R.drawable.bg_correct_answer)
                        checkAnswer.setBackgroundResource(R.drawable.bg_correct_answer)
                    } else {
                        viewSeekbar.setBackgroundResource(R.drawable.bg_wrong_answer)
                        checkAnswer.setBackgroundResource(R.drawable.bg_wrong_answer)
                        checkAnswer.setImageResource(R.drawable.ic_wrong_answer)
                    }
                } else {
                    viewSeekbar.setBackgroundResource(R.drawable.bg_correct_answer)
                    checkAnswer.setBackgroundResource(R.drawable.bg_correct_answer)
                }
            }
            // The list of correct values is only shown when the key has ids; for example,
            // ["4","5"] displays as "4, 5".
            if (viewModel.answerKey!!.multipleChoiceAnswerIds != null && !viewModel.answerKey!!.multipleChoiceAnswerIds.isEmpty()) {
                answerKey.visibility = View.VISIBLE
                correctTitle.visibility = View.VISIBLE
                answerKey.text = viewModel.answerKey!!.multipleChoiceAnswerIds.joinToString(", ")
            }
        } else {
            // Hidden when there is no answer or the card is not in answer-key mode.
            answerKey.visibility = View.GONE
            correctTitle.visibility = View.GONE
        }

        // The listener is attached after the initial progress is set, so restoring the state does
        // not overwrite the label.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Runs on every change, so the label follows the thumb while dragging.
                selection.text = calculateSeekBarValueWithOffset(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Reports a single answer when the drag ends, instead of one per intermediate
                // step.
                onQuestionInteraction(calculateSeekBarValueWithOffset(seekBar.progress))
            }
        })
    }
}

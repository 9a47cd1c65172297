/*
 * Bottom bar that shows survey progress and the submit button, then switches to a submitted or
 * score state. onFinishInflate reads the footer colors, tints the progress bar and top shadow, and
 * wires the submit click to the listener. Call setListener before the user can tap submit, because
 * the listener is lateinit. show(answered, total, enabled) stores the counts, resets the progress
 * layout and animates the bar to the new percentage. setSubmitted and setViewAnswerSubmitted hide
 * the bar and chevron, show the checkmark and keep the button disabled.
 */
package com.sydato.survey.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.sydato.models.ThemeColor
import com.sydato.survey.R
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil
import com.sydato.ui.util.darkenBy

class SurveyProgressFooter(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs), AppThemeThemeable {

    private lateinit var listener: ProgressFooterInteractionListener

    private var questionCount: Int = 0
    private var questionsAnsweredCount: Int = 0

    /**
     * The value -1 is only a placeholder; initColors replaces it in onFinishInflate before any
     * text or icon is tinted.
     */
    private var footerTextMain: Int = -1
    private var footerIconPrimary: Int = -1

    private fun initColors() {
        footerTextMain = AppThemeUtil.getColor(context, R.color.footer_text_main)
        footerIconPrimary = AppThemeUtil.getColor(context, R.color.footer_icon_primary)
    }

    override fun applyTheme(theme: AppTheme?) {
        setBackgroundColor((theme!![ThemeColor.FOOTER_BGD] as Number).toInt())
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        initColors()

        // Tapping submit notifies the listener and then disables the button, so repeat taps do
        // nothing until show() enables it again.
        findViewById<LinearLayout>(R.id.submitButton).setOnClickListener {
            listener.onSubmitButtonClicked()
            setSubmitButtonEnabled(false)
        }

        // As a clickable view, the footer consumes touches on its empty areas, so they do not
        // reach views behind it.
        isClickable = true

        // The progress track color is computed from the footer background color with an amount of
        // 0.2.
        val progressBarBackground = ColorUtil.lightenOrDarkenColorByAmount(
            AppThemeUtil.getColor(context, R.color.footer_bgd),
            0.2f,
            true
        )

        // Modify the progress bar color
        val progressDrawable = findViewById<ProgressBar>(R.id.progressBar).progressDrawable
        // The progress bar's drawable must be a LayerDrawable with progress and background layers;
        // otherwise these casts throw.
        val progressLayerDrawable = progressDrawable as LayerDrawable
        val progress = progressLayerDrawable
            .findDrawableByLayerId(android.R.id.progress) as Drawable
        val background = progressLayerDrawable
            .findDrawableByLayerId(android.R.id.background) as Drawable

        progress.setTint(footerIconPrimary)
        background.setTint(progressBarBackground)

        // Create a gradient
        val colors = intArrayOf(
            darkenBy(AppThemeUtil.getColor(context, R.color.app_bgd), 0.05f),
            Color.TRANSPARENT
        )

        // A linear gradient runs from the app background, darkened by 0.05, at the bottom to
        // transparent at the top, drawing a soft shadow above the footer.
        val topShadowGradient = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors)

        topShadowGradient.gradientRadius = 90f
        findViewById<View>(R.id.topShadow).background = topShadowGradient

        findViewById<ImageView>(R.id.submittedCheckmark).setColorFilter(footerTextMain)
    }

    fun setListener(listener: ProgressFooterInteractionListener) {
        this.listener = listener
    }

    private fun setSubmitButtonEnabled(isEnabled: Boolean) {
        findViewById<LinearLayout>(R.id.submitButton).isEnabled = isEnabled
        findViewById<LinearLayout>(R.id.submitButton).alpha = if (isEnabled) 1f else .5f
    }

    private val progress: Int
        get() {
            // With zero answers this returns 0 before dividing, so a questionCount of 0 never
            // yields 0/0.
            if (questionsAnsweredCount == 0) {
                return 0
            }
            // The result is a truncated percentage: 3 of 12 gives 25, and 2 of 3 gives 66.6, which
            // becomes 66.
            return (questionsAnsweredCount.toFloat() / questionCount.toFloat() * 100).toInt()
        }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    fun show(
        questionsAnsweredCount: Int,
        questionCount: Int,
        isEnabled: Boolean
    ) {
        show()

        // The counts must be stored before the progress getter is read below for the animation
        // target.
        this.questionsAnsweredCount = questionsAnsweredCount
        this.questionCount = questionCount

        findViewById<TextView>(R.id.surveyProgress).text = context.getString(
            R.string.SURVEY_FOOTER_PROGRESS_PRIMARY_TEXT,
            questionsAnsweredCount,
            questionCount
        )
        findViewById<TextView>(R.id.submitButtonText).text = context.getString(R.string.SUBMIT)
        setSubmitButtonEnabled(isEnabled)
        // These lines undo any submitted-state changes made earlier by setSubmitted or
        // setViewAnswerSubmitted.
        findViewById<ImageView>(R.id.submittedCheckmark).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.chevron).visibility = View.VISIBLE
        findViewById<TextView>(R.id.submitButtonText).setTextColor(footerIconPrimary)
        setSubmitButtonEnabled(isEnabled)

        // The animation starts from the bar's current value, so repeated calls move the bar
        // smoothly from its last position rather than from zero.
        val progressAnimator = ValueAnimator.ofInt(
            findViewById<ProgressBar>(R.id.progressBar).progress,
            progress
        )
        progressAnimator.duration = 300
        // Each animation frame writes its interpolated integer value straight into the progress
        // bar over the 300 ms.
        progressAnimator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            findViewById<ProgressBar>(R.id.progressBar).progress = value
        }
        progressAnimator.start()
    }

    fun setSubmitted() {
        findViewById<TextView>(R.id.surveyProgress).text = context.getString(R.string.SURVEY_SUBMITTED)
        findViewById<TextView>(R.id.submitButtonText).text = context.getString(R.string.THANK_YOU)
        findViewById<TextView>(R.id.submitButtonText).setTextColor(footerTextMain)
        setSubmitButtonEnabled(false)
        findViewById<ImageView>(R.id.submittedCheckmark).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.chevron).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    fun setViewAnswerSubmitted(
        numPointsEarned: Int,
        pointsTotal: Int
    ) {
        findViewById<TextView>(R.id.surveyProgress).text = context.getString(R.string.SURVEY_SUBMITTED)
        // The button text shows the points earned against the total, for example 7 and 10 as the
        // two format arguments.
        findViewById<TextView>(R.id.submitButtonText).text = context.getString(
            R.string.SURVEY_SHOW_SCORE_FOOTER,
            numPointsEarned,
            pointsTotal
        )
        findViewById<TextView>(R.id.submitButtonText).setTextColor(footerTextMain)
        setSubmitButtonEnabled(false)
        findViewById<ImageView>(R.id.submittedCheckmark).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.chevron).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }
}

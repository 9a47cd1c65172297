/*
 * Builds the vertical header above a survey question: the question text, a detail line, a points
 * label and an animated status badge. setHeaderDetail is the main entry point. It decides whether
 * the detail container is visible, passes the text and point formatting to updateHeaderDetail, and
 * then calls setBadge. Each badge is an ImageView tagged with a BadgeType, and findExistingBadge
 * finds the current badge by that tag. setBadge skips work when the badge type is unchanged;
 * otherwise it shrinks the old badge out and scales the new one in. The grid and single-choice
 * methods rewrite only the points label once answers are scored.
 */
package com.sydato.survey.view

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sydato.models.ThemeColor
import com.sydato.survey.R
import com.sydato.survey.model.question.Question
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.ui.animation.EmptyAnimatorListener
import com.sydato.ui.util.AppThemeUtil.getColor
import com.sydato.ui.util.ColorUtil
import com.sydato.ui.util.DrawableUtil.tint
import com.sydato.ui.util.lightenOrDarkenBy
import com.sydato.util.DimensionUtil

class QuestionHeaderView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), AppThemeThemeable {

    init {
        orientation = LinearLayout.VERTICAL
    }

    /**
     * Used as the view tag of the badge ImageView, so findExistingBadge can find the badge and
     * setBadge can tell whether the shown type already matches.
     */
    enum class BadgeType {
        ANSWERED, REQUIRED, UNANSWERED
    }

    override fun applyTheme(theme: AppTheme) {
        // Takes the theme's card background and shifts it by 0.05 through ColorUtil, so the header
        // differs slightly from the card; the theme must define CARD_BGD or !! throws.
        setBackgroundColor(ColorUtil.lightenOrDarkenColorByAmount(theme[ThemeColor.CARD_BGD]!!, 0.05f, true))
    }

    /**
     * Detail text priority: required with text gives SURVEY_HEADER_DETAIL formatted with the text,
     * required alone gives REQUIRED, and text alone is shown as is. When there is neither, the
     * label keeps whatever an earlier call set.
     */
    fun updateHeaderDetail(requiresAnswer: Boolean, text: String, pointValue: Int, showQuestionPoints: Boolean, isViewingAnswersKey: Boolean, isAnswerCorrect: Boolean) {
        if (!TextUtils.isEmpty(text) && requiresAnswer) {
            findViewById<TextView>(R.id.headerDetail).text = context.getString(R.string.SURVEY_HEADER_DETAIL, text)
        } else if (requiresAnswer) {
            findViewById<TextView>(R.id.headerDetail).text = context.getString(R.string.REQUIRED)
        } else if (!TextUtils.isEmpty(text)) {
            findViewById<TextView>(R.id.headerDetail).text = text
        }

        // In answer-key mode the label shows earned over total points. For example, pointValue 3
        // answered wrongly is formatted with (0, 3) in the danger colour, and answered correctly
        // with (3, 3) in the sub-text colour.
        if (isViewingAnswersKey) {
            findViewById<TextView>(R.id.headerPoint).visibility = View.VISIBLE
            // The singular string is chosen only when pointValue equals exactly 1, so 0 points
            // uses the plural string.
            if (pointValue == 1) {
                if (isAnswerCorrect) {
                    findViewById<TextView>(R.id.headerPoint).text =
                            context.getString(R.string.SURVEY_VIEW_ANSWER_POINT, pointValue, pointValue)
                    findViewById<TextView>(R.id.headerPoint).setTextColor(getColor(context, R.color.card_text_sub))
                } else {
                    findViewById<TextView>(R.id.headerPoint).text =
                            context.getString(R.string.SURVEY_VIEW_ANSWER_POINT, 0, pointValue)
                    findViewById<TextView>(R.id.headerPoint).setTextColor(getColor(context, R.color.danger_primary))
                }
            } else {
                if (isAnswerCorrect) {
                    findViewById<TextView>(R.id.headerPoint).text =
                            context.getString(R.string.SURVEY_VIEW_ANSWER_POINTS, pointValue, pointValue)
                    findViewById<TextView>(R.id.headerPoint).setTextColor(getColor(context, R.color.card_text_sub))
                } else {
                    findViewById<TextView>(R.id.headerPoint).text =
                            context.getString(R.string.SURVEY_VIEW_ANSWER_POINTS, 0, pointValue)
                    findViewById<TextView>(R.id.headerPoint).setTextColor(getColor(context, R.color.danger_primary))
                }
            }
        } else if (showQuestionPoints) {
            findViewById<TextView>(R.id.headerPoint).visibility = View.VISIBLE
            if (pointValue == 1)
                findViewById<TextView>(R.id.headerPoint).text =
                        context.getString(R.string.SURVEY_QUESTION_POINT, pointValue)
            else
                findViewById<TextView>(R.id.headerPoint).text =
                        context.getString(R.string.SURVEY_QUESTION_POINTS, pointValue)
        } else {
            // INVISIBLE rather than GONE, so the label still takes its layout space.
            findViewById<TextView>(R.id.headerPoint).visibility = View.INVISIBLE
        }

        // Always shown here; setHeaderDetail is the caller that hides the container when it has
        // nothing to show.
        findViewById<FrameLayout>(R.id.headerDetailContainer).visibility = View.VISIBLE
    }

    fun setHeaderDetail(isAnswered: Boolean, question: Question, isViewingAnswersKey: Boolean, isAnswerCorrect: Boolean) {
        val headerDetailText = question.getHeaderDetailText(context)
        // getContainerForBadge uses the same three conditions, so the badge goes into the detail
        // container exactly when this makes it visible.
        val shouldShowHeaderDetailContainer = question.requiresAnswer || !TextUtils.isEmpty(headerDetailText) || question.shouldShowPointValue

        if (shouldShowHeaderDetailContainer) {
            updateHeaderDetail(question.requiresAnswer, headerDetailText, question.pointValue, question.shouldShowPointValue, isViewingAnswersKey, isAnswerCorrect)
            findViewById<FrameLayout>(R.id.headerDetailContainer).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.headerDetailContainer).visibility = View.GONE
        }

        // The badge is refreshed on every call, whether or not the detail container is shown.
        this.setBadge(isAnswered, isViewingAnswersKey, question)
    }

    fun setQuestionText(questionText: String) {
        findViewById<TextView>(R.id.question).text = questionText
    }

    /**
     * Plural is used only when points is above 1, so 0 and 1 both take the singular string.
     * Example: 2 of 3 gives the plural string in the danger colour, because 2 < 3.
     */
    fun updateGridQuestionHeaderDetail(points: Int, totalPoints: Int) {
        if (points > 1) {
            findViewById<TextView>(R.id.headerPoint).text = context.getString(R.string.SURVEY_VIEW_ANSWER_POINTS, points, totalPoints)
        } else {
            findViewById<TextView>(R.id.headerPoint).text = context.getString(R.string.SURVEY_VIEW_ANSWER_POINT, points, totalPoints)
        }

        if (points < totalPoints) {
            findViewById<TextView>(R.id.headerPoint).setTextColor(getColor(context, R.color.danger_primary))
        } else {
            findViewById<TextView>(R.id.headerPoint).setTextColor(getColor(context, R.color.card_text_sub))
        }

        val badge: ImageView? = findExistingBadge()
        val containerForBadge = findViewById<FrameLayout>(R.id.headerDetailContainer)
        // Only a badge inside headerDetailContainer is removed; a badge sitting in
        // questionTextContainer stays.
        containerForBadge.removeView(badge)
    }

    /**
     * Repeats the answer-key scoring branch of updateHeaderDetail but leaves visibility and detail
     * text alone.
     */
    fun updateSingleChoiceQuestionScoreText(pointValue: Int, isAnswerCorrect: Boolean) {
        if (pointValue == 1) {
            if (isAnswerCorrect) {
                findViewById<TextView>(R.id.headerPoint).text =
                        context.getString(R.string.SURVEY_VIEW_ANSWER_POINT, pointValue, pointValue)
                findViewById<TextView>(R.id.headerPoint).setTextColor(getColor(context, R.color.card_text_sub))
            } else {
                findViewById<TextView>(R.id.headerPoint).text =
                        context.getString(R.string.SURVEY_VIEW_ANSWER_POINT, 0, pointValue)
                findViewById<TextView>(R.id.headerPoint).setTextColor(getColor(context, R.color.danger_primary))
            }
        } else {
            if (isAnswerCorrect) {
                findViewById<TextView>(R.id.headerPoint).text =
                        context.getString(R.string.SURVEY_VIEW_ANSWER_POINTS, pointValue, pointValue)
                findViewById<TextView>(R.id.headerPoint).setTextColor(getColor(context, R.color.card_text_sub))
            } else {
                findViewById<TextView>(R.id.headerPoint).text =
                        context.getString(R.string.SURVEY_VIEW_ANSWER_POINTS, 0, pointValue)
                findViewById<TextView>(R.id.headerPoint).setTextColor(getColor(context, R.color.danger_primary))
            }
        }
    }

    //region Badging

    fun setBadge(isAnswered: Boolean, isViewingAnswersKey: Boolean, question: Question) {
        // Find if there's an existing badge and either "refresh" it or add a new one
        val badge: ImageView? = findExistingBadge()
        // Built before knowing whether it is needed; the early returns below throw it away when
        // the current badge already has the target type.
        val newBadge = ImageView(context)

        // Answered takes priority over required, so an answered required question shows the check
        // badge.
        if (isAnswered) {
            if (badge?.tag == BadgeType.ANSWERED) {
                return
            }

            // Show answered badge for anything answered
            val checkDrawable: Drawable? = context.getDrawable(R.drawable.ic_answered)
            newBadge.setImageDrawable(tint(checkDrawable, getColor(context, R.color.card_icon_primary)))
            // Icon badges are 15dp with 4dp margins on each side.
            newBadge.setLayoutParams(getBadgeLayoutParams(15f, 4f))
            newBadge.tag = BadgeType.ANSWERED
        } else if (question.requiresAnswer) {
            if (badge?.tag == BadgeType.REQUIRED) {
                return
            }

            // Show required badge if question is required and unanswered
            val requiredDrawable: Drawable? = context.getDrawable(R.drawable.ic_required)
            newBadge.setImageDrawable(tint(requiredDrawable, getColor(context, R.color.danger_primary)))
            newBadge.setLayoutParams(getBadgeLayoutParams(15f, 4f))
            newBadge.tag = BadgeType.REQUIRED
        } else {
            if (badge?.tag == BadgeType.UNANSWERED) {
                return
            }

            // Show a plain dot badge for all other cases
            val shapeDrawable = ShapeDrawable(OvalShape())
            // The plain dot is the card background colour shifted by 0.15, with no icon, sized 8dp
            // with 7dp margins.
            shapeDrawable.paint.color = lightenOrDarkenBy(getColor(context, R.color.card_bgd), 0.15f)
            newBadge.background = shapeDrawable
            newBadge.layoutParams = getBadgeLayoutParams(8f, 7f)
            newBadge.tag = BadgeType.UNANSWERED
        }

        // A first badge grows in at once; otherwise the old one shrinks first and the new one
        // appears only when that animation ends.
        if (badge == null) {
            animateNewBadgeIn(newBadge, question, isViewingAnswersKey)
        } else {
            refreshBadge(badge, newBadge, question, isViewingAnswersKey)
        }
    }

    /**
     * Starts at scale 0 and grows to full size over ANIM_DURATION with deceleration.
     */
    private fun animateNewBadgeIn(badge: ImageView, question: Question, isViewingAnswersKey: Boolean) {
        badge.scaleX = 0f
        badge.scaleY = 0f

        val containerForBadge = getContainerForBadge(question)
        // Detached first because ViewGroup.addView throws if the view already has a parent.
        if (badge.parent != null) {
            (badge.parent as? ViewGroup)?.removeView(badge)
        }

        // In answer-key mode the badge is never added, so no status badge appears while answers
        // are being reviewed.
        if (!isViewingAnswersKey) {
            containerForBadge.addView(badge)
            badge.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setInterpolator(DecelerateInterpolator())
                    .setDuration(ANIM_DURATION).start()
        }
    }

    private fun refreshBadge(currentBadge: ImageView, newBadge: ImageView, question: Question, isViewingAnswersKey: Boolean) {
        // Reset to full scale so the shrink always starts from 1, even if an earlier animation
        // left it part-way.
        currentBadge.scaleX = 1F
        currentBadge.scaleY = 1F
        currentBadge.animate()
                .scaleX(0f)
                .scaleY(0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(ANIM_DURATION)
                .setListener(object : EmptyAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Removed from both containers because the badge may sit in either one,
                        // depending on the question when it was added.
                        findViewById<FrameLayout>(R.id.headerDetailContainer).removeView(currentBadge)
                        findViewById<FrameLayout>(R.id.questionTextContainer).removeView(currentBadge)
                        // The new badge's container is worked out again here, at the end of the
                        // animation, from the question passed in.
                        animateNewBadgeIn(newBadge, question, isViewingAnswersKey)
                    }
                })?.start()
    }

    private fun findExistingBadge(): ImageView? {
        // Searches this view and its descendants by tag in the order ANSWERED, REQUIRED,
        // UNANSWERED, and returns the first match or null.
        return findViewWithTag<ImageView>(BadgeType.ANSWERED)
                ?: findViewWithTag<ImageView>(BadgeType.REQUIRED)
                ?: findViewWithTag<ImageView>(BadgeType.UNANSWERED)
    }

    private fun getContainerForBadge(question: Question): FrameLayout {
        val headerDetail = question.getHeaderDetailText(context)
        val showHeaderDetailContainer = !TextUtils.isEmpty(headerDetail) || question.requiresAnswer || question.shouldShowPointValue
        // The badge goes next to the detail line when that line is shown, and otherwise next to
        // the question text.
        return if (showHeaderDetailContainer)
            findViewById<FrameLayout>(R.id.headerDetailContainer)
        else
            findViewById<FrameLayout>(R.id.questionTextContainer)
    }

    private fun getBadgeLayoutParams(sizeDp: Float, paddingDp: Float): FrameLayout.LayoutParams {
        val size = DimensionUtil.dpToPx(context, sizeDp)
        val padding = DimensionUtil.dpToPx(context, paddingDp)
        // A square badge pinned to the top-end corner, with the same margin on all four sides.
        val params = FrameLayout.LayoutParams(size, size).apply {
            gravity = Gravity.END or Gravity.TOP
            setMargins(padding, padding, padding, padding)
        }

        return params
    }

    //endregion

    companion object {
        /**
         * Shrink and grow each last 150 ms, so a badge refresh takes about 300 ms in total.
         */
        private val ANIM_DURATION = 150L
    }
}

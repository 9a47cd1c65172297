/*
 * Pages a grid question's rows in a ViewPager. Each page is a fresh single-selection card inflated
 * for its row, sharing the view models and listeners, and removed when the pager drops it.
 */
package com.sydato.survey.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.sydato.survey.R
import com.sydato.survey.listener.QuestionInteractionListener
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.GridQuestion
import com.sydato.survey.view.card.SingleSelectionQuestionCard

/** The pages of a grid: a single-selection card for each row, in order. */
class GridAdapter(
        private val context: Context,
        private val question: GridQuestion,
        private val viewModels: Map<String, SurveyItemViewModel>,
        private val selectionListener: SingleSelectionAdapter.SelectionListener,
        private val questionInteractionListener: QuestionInteractionListener
) : PagerAdapter() {

    override fun getCount() = question.getQuestions().size

    /**
     * The page object is the card itself, as instantiateItem returns it.
     */
    override fun isViewFromObject(view: View, page: Any) = view === page

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The layout's root must be a SingleSelectionQuestionCard, or the cast throws.
        val card = LayoutInflater.from(context).inflate(R.layout.survey_card_single_selection, container, false) as SingleSelectionQuestionCard
        card.initChildCard(question.getQuestions()[position])
        card.setAdapter(viewModels, selectionListener, questionInteractionListener)
        container.addView(card)
        return card
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        // Nothing is reused; a page that comes back is inflated again.
        container.removeView(page as View)
    }
}

/*
 * Lays out a survey as one list: an optional description row at position 0, then one card per
 * question. The layout id serves as the view type, so onCreateViewHolder inflates it directly.
 * Each card is bound with the enabled state, the view models and the shared interaction listener.
 */
package com.sydato.survey.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sydato.survey.R
import com.sydato.survey.listener.QuestionInteractionListener
import com.sydato.survey.model.Description
import com.sydato.survey.model.SurveyItem
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.question.DateQuestion
import com.sydato.survey.model.question.EmailQuestion
import com.sydato.survey.model.question.FreeResponseQuestion
import com.sydato.survey.model.question.GridQuestion
import com.sydato.survey.model.question.MultipleChoiceDropdownQuestion
import com.sydato.survey.model.question.MultipleChoiceListQuestion
import com.sydato.survey.model.question.Question
import com.sydato.survey.model.question.SlidingScaleQuestion
import com.sydato.survey.model.question.TimeQuestion
import com.sydato.survey.model.question.VideoQuestion
import com.sydato.survey.view.SurveyItemView

/**
 * The survey's rows: the description (when there is one), then a card for each question, each
 * card's layout chosen by the question's type.
 */
class SurveyItemAdapter(
        private val description: Description?,
        private val dataSet: List<Question>,
        private val viewModels: Map<String, SurveyItemViewModel>,
        private val isEnabled: Boolean,
        private val listener: QuestionInteractionListener
) : RecyclerView.Adapter<SurveyItemAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Counts questions only, leaving out the description row.
     */
    val questionCount: Int
        get() = dataSet.size

    private val descriptionRows: Int
        get() = if (description != null) 1 else 0

    /**
     * With a description and three questions the count is 4, and position 2 maps to dataSet[1].
     */
    override fun getItemCount() = descriptionRows + dataSet.size

    /** The layout of the row. */
    override fun getItemViewType(position: Int): Int {
        // Positions below descriptionRows are the description; subtracting it gives the question's
        // index.
        if (position < descriptionRows) return R.layout.survey_description
        // The first matching branch wins, and a question of any other type throws, so a survey
        // holding one cannot be shown.
        return when (dataSet[position - descriptionRows]) {
            is MultipleChoiceDropdownQuestion -> R.layout.survey_card_dropdown
            is MultipleChoiceListQuestion.SingleSelectionQuestion -> R.layout.survey_card_single_selection
            is MultipleChoiceListQuestion.MultipleSelectionQuestion -> R.layout.survey_card_multiple_selection
            is GridQuestion -> R.layout.survey_card_grid
            is DateQuestion -> R.layout.survey_card_date
            is TimeQuestion -> R.layout.survey_card_time
            is EmailQuestion -> R.layout.survey_card_email
            is SlidingScaleQuestion -> R.layout.survey_card_sliding_scale
            is VideoQuestion -> R.layout.survey_card_video
            is FreeResponseQuestion -> R.layout.survey_card_free_response
            else -> throw IllegalArgumentException("No card for " + dataSet[position - descriptionRows].type)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every layout root must implement SurveyItemView, or the cast fails here.
        val card = holder.itemView as SurveyItemView<SurveyItem>
        // Set before binding, so that a card that turns itself off (answer-key viewing) stays off.
        card.isEnabled = isEnabled
        if (position < descriptionRows) {
            // Non-null here, since descriptionRows is 1 only when there is a description.
            card.bindObject(description!!)
        } else {
            val question = dataSet[position - descriptionRows]
            // The card finds its view model by its tag.
            card.tag = question.uuid
            // Each card gets the whole map of view models, not just its own one.
            card.setViewModel(viewModels)
            card.setListeners(listener)
            // bindObject runs last, after the tag, view models and listeners are set.
            card.bindObject(question)
        }
    }
}

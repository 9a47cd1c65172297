/*
 * Ignores the given answer and passes only when each sub-question's view model reports answered. A
 * sub-question without a view model fails, and an empty grid passes.
 */
package com.sydato.survey.validator

import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.GridQuestion

/** Every row of the grid answered. */
class GridValidator(
        private val gridQuestion: GridQuestion,
        private val viewModels: Map<String, SurveyItemViewModel>
) : SurveyAnswerValidator() {
    override fun isValid(answer: UserAnswer?) =
            gridQuestion.getQuestions().all { viewModels[it.uuid]?.isAnswered == true }
}

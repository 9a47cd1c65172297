/*
 * Adds a count rule to the base check: with numOfAnswers 2 and exact counting required, three
 * choices fail; otherwise any non-empty answer passes.
 */
package com.sydato.survey.validator

import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.MultipleChoiceListQuestion

/** Some choices, exactly the required number when the question asks for one. */
class MultipleSelectionValidator(private val question: MultipleChoiceListQuestion) : SurveyAnswerValidator() {
    override fun isValid(answer: UserAnswer?) = super.isValid(answer) &&
            (!question.requireExactNumOfAnswers || answer!!.multipleChoiceAnswerIds.size == question.numOfAnswers)
}

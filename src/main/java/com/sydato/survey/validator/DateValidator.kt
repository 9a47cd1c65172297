/*
 * Accepts a date answer once it has text and is no longer the partial-entry marker.
 */
package com.sydato.survey.validator

import com.sydato.survey.model.UserAnswer

/** A whole date. */
class DateValidator : SurveyAnswerValidator() {
    override fun isValid(answer: UserAnswer?) = super.isValid(answer) && answer!!.answer != SurveyAnswerValidator.ANSWER_IN_PROGRESS
}

/*
 * The base that the other validators extend and call first. A null answer fails, and
 * whitespace-only text with no choices fails too.
 */
package com.sydato.survey.validator

import com.sydato.survey.model.UserAnswer

/** Decides whether an answer counts: by default any text or any picked choice. */
open class SurveyAnswerValidator {

    open fun isValid(answer: UserAnswer?): Boolean =
            answer != null && (answer.answer.isNotBlank() || answer.multipleChoiceAnswerIds.isNotEmpty())

    companion object {
        /** The date and time cards report this while only some of their fields are set. */
        const val ANSWER_IN_PROGRESS = "inprogress"
    }
}

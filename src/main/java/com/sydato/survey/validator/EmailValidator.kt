/*
 * Accepts trimmed text that matches the platform e-mail pattern, so surrounding spaces still pass.
 * Blank answers fail first.
 */
package com.sydato.survey.validator

import android.util.Patterns
import com.sydato.survey.model.UserAnswer

/** An e-mail address. */
class EmailValidator : SurveyAnswerValidator() {
    override fun isValid(answer: UserAnswer?) =
            super.isValid(answer) && Patterns.EMAIL_ADDRESS.matcher(answer!!.answer.trim()).matches()
}

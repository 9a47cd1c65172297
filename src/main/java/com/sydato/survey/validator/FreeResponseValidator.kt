package com.sydato.survey.validator

/** Some text that isn't only blanks. */
class FreeResponseValidator : SurveyAnswerValidator()

package com.sydato.survey.validator

/** An uploaded video's album. */
class VideoValidator : SurveyAnswerValidator()

package com.sydato.survey.model;

/** A row of the survey list: the description or a question. */
public interface SurveyItem {
}

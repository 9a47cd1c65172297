package com.sydato.survey.model.question;

/** A multiple-choice question with one choice picked from a dropdown. */
public class MultipleChoiceDropdownQuestion extends MultipleChoiceQuestion {
}

/*
 * Holds the survey introduction; getText gives an empty LocalizedText when the JSON has none.
 */
package com.sydato.survey.model;

/** The survey's introduction, shown above the questions. */
public class Description implements SurveyItem {

    private LocalizedText text;

    public LocalizedText getText() {
        return text == null ? new LocalizedText() : text;
    }
}

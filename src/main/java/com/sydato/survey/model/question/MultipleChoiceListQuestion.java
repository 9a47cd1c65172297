package com.sydato.survey.model.question;

/** A multiple-choice question shown as a list of choices. */
public class MultipleChoiceListQuestion extends MultipleChoiceQuestion {

    /** One choice, as radio buttons. */
    public static class SingleSelectionQuestion extends MultipleChoiceListQuestion {
    }

    /** Any number of choices, as check boxes. */
    public static class MultipleSelectionQuestion extends MultipleChoiceListQuestion {
    }
}

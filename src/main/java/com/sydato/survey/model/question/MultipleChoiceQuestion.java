/*
 * Base for choice questions as Gson reads them. getChoices gives an empty list when the JSON has
 * none, and the exact-count flag and count default to false and 0 when absent.
 */
package com.sydato.survey.model.question;

import com.google.gson.annotations.SerializedName;
import com.sydato.survey.model.Choice;

import java.util.ArrayList;
import java.util.List;

/** A question answered by picking choices. */
public class MultipleChoiceQuestion extends Question {

    private List<Choice> choices;
    @SerializedName("require_exact_num_of_answers")
    private boolean requireExactNumOfAnswers;
    @SerializedName("num_of_answers")
    private int numOfAnswers;

    public List<Choice> getChoices() {
        // Returns the stored list itself, not a copy, when there is one.
        return choices == null ? new ArrayList<>() : choices;
    }

    public boolean getRequireExactNumOfAnswers() {
        return requireExactNumOfAnswers;
    }

    /** How many choices must be picked when {@link #getRequireExactNumOfAnswers()} is set. */
    public int getNumOfAnswers() {
        return numOfAnswers;
    }
}

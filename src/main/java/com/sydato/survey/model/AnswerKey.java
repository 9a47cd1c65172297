/*
 * Gson maps the snake_case JSON keys onto the two fields, and the ids are kept as text.
 */
package com.sydato.survey.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The correct answers of a question: choice ids, or accepted values of a sliding scale, as text. */
public class AnswerKey {

    @SerializedName("question_uuid")
    private String questionUuid;
    @SerializedName("multiple_choice_answer_ids")
    private List<String> multipleChoiceAnswerIds;

    public AnswerKey(String questionUuid, List<String> multipleChoiceAnswerIds) {
        this.questionUuid = questionUuid;
        this.multipleChoiceAnswerIds = multipleChoiceAnswerIds;
    }

    public String getQuestionUuid() {
        return questionUuid;
    }

    public List<String> getMultipleChoiceAnswerIds() {
        // Never returns null: a missing list yields a new empty one on each call, so adding to it
        // changes nothing kept.
        return multipleChoiceAnswerIds == null ? new ArrayList<>() : multipleChoiceAnswerIds;
    }
}

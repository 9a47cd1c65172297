/*
 * One answer as Gson reads and writes it, keyed by the question's uuid. The presenter builds one
 * per interaction. Choice questions fill the id list and leave the text empty. Other questions
 * fill the text, and a video question also stores the album id parsed from that text.
 */
package com.sydato.survey.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The user's answer to one question: a text, the ids of the chosen choices, or a video album. */
public class UserAnswer {

    @SerializedName("question_uuid")
    private String questionUuid;
    private String answer;
    @SerializedName("multiple_choice_answer_ids")
    private List<Integer> multipleChoiceAnswerIds;
    private Integer album;
    private List<Media> video;

    public UserAnswer(String questionUuid, String answer, List<Integer> multipleChoiceAnswerIds, Integer album) {
        this.questionUuid = questionUuid;
        this.answer = answer;
        this.multipleChoiceAnswerIds = multipleChoiceAnswerIds;
        this.album = album;
    }

    public String getQuestionUuid() {
        return questionUuid;
    }

    /**
     * Never null: a missing text reads as an empty string.
     */
    public String getAnswer() {
        return answer == null ? "" : answer;
    }

    public List<Integer> getMultipleChoiceAnswerIds() {
        return multipleChoiceAnswerIds == null ? new ArrayList<>() : multipleChoiceAnswerIds;
    }

    public Integer getAlbum() {
        return album;
    }

    public List<Media> getVideo() {
        return video;
    }
}

/*
 * Gson model of a survey or quiz as returned by both getSurvey and submitSurvey. Its getters turn
 * missing values into defaults. getQuestions drops null entries, which are the questions
 * Question.Deserializer could not type, and the boolean getters choose a default for absent flags.
 * SurveyPresenter reads these flags in order to choose which screen to show.
 */
package com.sydato.survey.model;

import com.google.gson.annotations.SerializedName;
import com.sydato.survey.model.question.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * A survey or quiz as the server sends it for one (content type, object id): its questions and
 * rules, and whether and with what score the user has already submitted it.
 */
public class SurveyData {

    private int id;
    /** Changes whenever the survey's questions change; answers kept for another version are outdated. */
    private int version;
    private Description description;
    private List<Question> questions;
    /**
     * Holds one of the SubmissionRuleType strings as sent; nothing here converts it to the enum.
     */
    @SerializedName("submission_rule_type")
    private String submissionRuleType;
    @SerializedName("is_assessment")
    private Boolean isAssessment;
    @SerializedName("show_total_score")
    private Boolean showTotalScore;
    @SerializedName("show_answer_key")
    private Boolean showAnswerKey;
    @SerializedName("login_required")
    private Boolean loginRequired;
    @SerializedName("submissions_enabled")
    private Boolean submissionsEnabled;
    @SerializedName("is_creator")
    private Boolean isCreator;
    private Boolean submitted;
    /**
     * Both ints read as 0 when the JSON leaves them out.
     */
    private int score;
    /**
     * The Java name matches the JSON key possible_points directly, so it needs no SerializedName.
     */
    private int possible_points;

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public Description getDescription() {
        return description;
    }

    public List<Question> getQuestions() {
        // Builds a new list on every call, so a caller may change it without touching this object.
        List<Question> known = new ArrayList<>();
        if (questions != null) {
            for (Question question : questions) {
                if (question != null) {
                    known.add(question);
                }
            }
        }
        return known;
    }

    public String getSubmissionRuleType() {
        return submissionRuleType;
    }

    public Boolean getIsAssessment() {
        return isAssessment;
    }

    public Boolean getShowTotalScore() {
        return showTotalScore;
    }

    public Boolean getShowAnswerKey() {
        return showAnswerKey;
    }

    public boolean isLoginRequired() {
        return Boolean.TRUE.equals(loginRequired);
    }

    /**
     * Absent counts as enabled: only an explicit false disables submissions, unlike the other
     * flags, where absent means false.
     */
    public boolean isSubmissionsEnabled() {
        return !Boolean.FALSE.equals(submissionsEnabled);
    }

    public boolean isCreator() {
        return Boolean.TRUE.equals(isCreator);
    }

    public boolean isSubmitted() {
        return Boolean.TRUE.equals(submitted);
    }

    public int getScore() {
        return score;
    }

    public int getPossiblePoints() {
        return possible_points;
    }

    /**
     * The server strings for submission_rule_type; compare getSubmissionRuleType with getType().
     */
    public enum SubmissionRuleType {
        /** One submission, which can be viewed afterwards. */
        SINGLE("single"),
        /** One submission, which can be edited and submitted again. */
        CAN_REVISE_SUBMISSION("can_revise_submission"),
        /** Any number of submissions. */
        MULTIPLE("multiple");

        private final String type;

        SubmissionRuleType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}

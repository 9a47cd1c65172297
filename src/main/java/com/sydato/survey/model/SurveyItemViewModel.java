/*
 * Per-question state built by the presenter: the question, its latest answer, its answer-key
 * entry, and a validator that decides whether the answer counts as given. The presenter replaces
 * the answer and validator as the user works, and reads isAnswered to count progress and to find
 * the question to mend. lastViewedChildPosition is the grid page shown, which the presenter
 * carries over when it rebuilds these models.
 */
package com.sydato.survey.model;

import com.sydato.survey.model.question.MultipleChoiceListQuestion;
import com.sydato.survey.model.question.Question;
import com.sydato.survey.validator.SurveyAnswerValidator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A question with the user's answer to it and, when the answer key is shown, its correct answers. */
public class SurveyItemViewModel {

    private final Question question;
    private UserAnswer answer;
    private final AnswerKey answerKey;
    /**
     * A default validator; SurveyPresenter.addViewModel replaces it with one that fits the
     * question type.
     */
    private SurveyAnswerValidator validator = new SurveyAnswerValidator();
    private boolean branched;
    private int lastViewedChildPosition;

    public SurveyItemViewModel(Question question, UserAnswer answer, AnswerKey answerKey) {
        this.question = question;
        this.answer = answer;
        this.answerKey = answerKey;
    }

    public Question getQuestion() {
        return question;
    }

    public UserAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(UserAnswer answer) {
        this.answer = answer;
    }

    public AnswerKey getAnswerKey() {
        return answerKey;
    }

    /** Answered with an answer that its validator accepts. */
    public boolean isAnswered() {
        return validator.isValid(answer);
    }

    public boolean isViewingAnswersKey() {
        return answerKey != null;
    }

    /**
     * Whether the answer is correct. A key without ids accepts any answer. A multiple selection must
     * pick exactly the key's choices; other questions need one of the key's ids (or accepted values).
     */
    public boolean isAnswerCorrect() {
        if (answerKey == null) {
            return false;
        }
        List<String> correct = answerKey.getMultipleChoiceAnswerIds();
        if (correct.isEmpty()) {
            return isAnswered();
        }
        if (answer == null) {
            return false;
        }
        Set<String> given = new HashSet<>();
        // Ids become strings so they can be compared with the key's string ids.
        for (Integer id : answer.getMultipleChoiceAnswerIds()) {
            given.add(String.valueOf(id));
        }
        if (question instanceof MultipleChoiceListQuestion.MultipleSelectionQuestion) {
            // With key ["2","5"], picking 2 and 5 is correct, but 2 alone, or 2, 5 and 7, is not.
            return given.equals(new HashSet<>(correct));
        }
        // The text answer joins the chosen ids, so a key entry matches either a chosen id or a
        // typed value; for example, key ["4"] accepts choice 4 or the text "4".
        given.add(answer.getAnswer());
        given.retainAll(correct);
        return !given.isEmpty();
    }

    /** Whether the chosen choice skips questions. */
    public boolean isBranched() {
        return branched;
    }

    public void setBranched(boolean branched) {
        this.branched = branched;
    }

    public SurveyAnswerValidator getValidator() {
        return validator;
    }

    public void setValidator(SurveyAnswerValidator validator) {
        this.validator = validator;
    }

    public int getLastViewedChildPosition() {
        return lastViewedChildPosition;
    }

    public void setLastViewedChildPosition(int lastViewedChildPosition) {
        this.lastViewedChildPosition = lastViewedChildPosition;
    }
}

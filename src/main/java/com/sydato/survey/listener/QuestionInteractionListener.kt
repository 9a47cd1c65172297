/*
 * Callbacks the question cards send as the user answers. The onQuestionInteraction overload tells
 * the answer's kind: one choice id, several ids, or text.
 */
package com.sydato.survey.listener

import com.sydato.survey.model.Choice
import com.sydato.survey.model.question.Question

/** What the question cards report as the user answers them. */
interface QuestionInteractionListener {

    fun onQuestionCleared(uuid: String)

    /** A single choice picked; the value is the choice's id. */
    fun onQuestionInteraction(question: Question, choiceId: Int)

    /**
     * Several choices picked, given as their ids.
     */
    fun onQuestionInteraction(question: Question, choiceIds: List<Int>)

    fun onQuestionInteraction(question: Question, answer: String)

    /** A grid shows the row at this page. */
    fun onChildQuestionViewed(uuid: String, currentPageIndex: Int)

    /** A choice is about to be picked for a question that has not branched yet. */
    fun checkForQuestionBranch(questionNumber: Int, choice: Choice, uuid: String)
}

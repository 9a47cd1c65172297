/*
 * Drives the survey screen between SurveyInteractor and a View. getSurvey loads the survey and
 * picks one screen. getDataSet installs questions, answers and key as state, rebuilds one
 * SurveyItemViewModel per question and grid row, and computes the shown list. Each interaction
 * callback stores and saves the answer, recomputes the shown list and refreshes the footer.
 * submitSurvey sends only the answers of shown questions, or returns the user to the first
 * question to mend.
 */
package com.sydato.survey.presenter

import android.content.Context
import com.sydato.survey.interactor.SurveyInteractor
import com.sydato.survey.listener.QuestionInteractionListener
import com.sydato.survey.metrics.SurveyMetrics
import com.sydato.survey.model.AnswerKey
import com.sydato.survey.model.Choice
import com.sydato.survey.model.SurveyData
import com.sydato.survey.model.SurveyItemViewModel
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.DateQuestion
import com.sydato.survey.model.question.EmailQuestion
import com.sydato.survey.model.question.FreeResponseQuestion
import com.sydato.survey.model.question.GridQuestion
import com.sydato.survey.model.question.MultipleChoiceListQuestion
import com.sydato.survey.model.question.Question
import com.sydato.survey.model.question.TimeQuestion
import com.sydato.survey.model.question.VideoQuestion
import com.sydato.survey.validator.DateValidator
import com.sydato.survey.validator.EmailValidator
import com.sydato.survey.validator.FreeResponseValidator
import com.sydato.survey.validator.GridValidator
import com.sydato.survey.validator.MultipleSelectionValidator
import com.sydato.survey.validator.SurveyAnswerValidator
import com.sydato.survey.validator.TimeValidator
import com.sydato.survey.validator.VideoValidator
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView

/**
 * Loads a survey, keeps the user's answers (on the device until they are submitted), decides
 * which questions show (a choice may skip questions), and submits.
 */
class SurveyPresenter(
        private val view: View,
        private val surveyId: Int,
        private val metrics: SurveyMetrics,
        private val interactor: SurveyInteractor
) : QuestionInteractionListener {

    interface View {
        fun onError()
        fun populateSurvey(questions: List<Question>, answers: List<UserAnswer>?, answerKey: List<AnswerKey>?, viewingAnswers: Boolean, viewingAnswersKey: Boolean)
        /** The flag enables the submit button: every required question answered and no answer refused. */
        fun refreshFooter(answeredQuestionCount: Int, shouldAnimate: Boolean)
        fun refreshQuestions(surveyItems: List<Question>, userAnswers: List<UserAnswer>, answerKeys: List<AnswerKey>)
        fun setOutdated()
        fun setSubmissionsDisabled(isDisplayedToCreator: Boolean)
        fun setSubmitted()
        fun setUserUnauthorized()
    }

    /**
     * Set on each successful load and submission; submitSurvey does nothing while it is null.
     */
    var surveyData: SurveyData? = null
        private set

    /**
     * Keyed by question uuid, grid rows included; GridValidator is given this same map, so it sees
     * the rows' models as they change.
     */
    private val viewModels = HashMap<String, SurveyItemViewModel>()
    val viewModelMap: Map<String, SurveyItemViewModel>
        get() = viewModels

    private var questions: List<Question> = emptyList()
    /**
     * LinkedHashMap keeps the order in which each uuid was first answered, which is the order the
     * view receives them in.
     */
    private val answers = LinkedHashMap<String, UserAnswer>()
    private var answerKeys: List<AnswerKey> = emptyList()
    /** The questions shown, in order: the adapter shows this list, which changes when a choice skips questions. */
    private val dataSet = mutableListOf<Question>()
    private var recyclerView: GuidebookRecyclerView? = null

    fun getSurvey(productIdentifier: String, spaceId: String, surveyId: Int, isUserLoggedIn: Boolean, reloadOutdated: Boolean, viewingAnswers: Boolean, viewingAnswersKey: Boolean) {
        interactor.getSurvey(surveyId, productIdentifier, spaceId, { data ->
            surveyData = data
            // The checks run in this order, so login and disabled submissions win over the viewing
            // modes, and viewing answers wins over the submitted screen; a logged-out user on a
            // login-required survey always gets setUserUnauthorized.
            when {
                data.isLoginRequired && !isUserLoggedIn -> view.setUserUnauthorized()
                !data.isSubmissionsEnabled -> view.setSubmissionsDisabled(data.isCreator)
                // The key is fetched only after the submitted answers arrive, so both reach the
                // view together; a failure of either call goes to onLoadFailure.
                viewingAnswersKey -> interactor.getSubmittedAnswers(surveyId, { submitted ->
                    interactor.getAnswerKey(surveyId, { key ->
                        view.populateSurvey(data.questions, submitted, key, false, true)
                    }, ::onLoadFailure)
                }, ::onLoadFailure)
                viewingAnswers -> interactor.getSubmittedAnswers(surveyId, { submitted ->
                    view.populateSurvey(data.questions, submitted, null, true, false)
                }, ::onLoadFailure)
                data.isSubmitted -> view.setSubmitted()
                else -> {
                    if (reloadOutdated) interactor.clearSavedAnswers()
                    val savedVersion = interactor.getSavedVersion()
                    // Saved answers for another version are not shown: for example, saved version
                    // 3 against survey version 4 leads to setOutdated, while no saved version
                    // counts as current.
                    if (savedVersion != null && savedVersion != data.version) {
                        view.setOutdated()
                    } else {
                        view.populateSurvey(data.questions, interactor.getSavedAnswers(), null, false, false)
                    }
                }
            }
        }, ::onLoadFailure)
    }

    /**
     * HTTP 401 means not logged in; every other failure code is a general error.
     */
    private fun onLoadFailure(code: Int) = if (code == 401) view.setUserUnauthorized() else view.onError()

    /**
     * Takes these questions, answers and (for the answer key) correct answers as the survey's
     * state, and gives the list of questions to show.
     */
    fun getDataSet(questions: List<Question>, answers: List<UserAnswer>?, correctAnswers: List<AnswerKey>?): List<Question> {
        this.questions = questions
        this.answers.clear()
        answers?.forEach { this.answers[it.questionUuid] = it }
        // An empty key list counts as no key, so the view models get no AnswerKey and
        // isViewingAnswersKey is false.
        val keys = correctAnswers?.takeIf { it.isNotEmpty() }
        answerKeys = keys.orEmpty()

        // Grid page positions are copied before the models are rebuilt, so a refresh returns to
        // the same grid row.
        val lastViewed = viewModels.mapValues { it.value.lastViewedChildPosition }
        viewModels.clear()
        for (question in questions) {
            addViewModel(question, keys, lastViewed)
            // Grid rows get their own models, so their answers and page positions live in
            // viewModels too.
            if (question is GridQuestion) question.getQuestions().forEach { addViewModel(it, keys, lastViewed) }
        }
        updateDataSet()
        return dataSet
    }

    private fun addViewModel(question: Question, keys: List<AnswerKey>?, lastViewed: Map<String, Int>) {
        // When a key is shown, a question with no entry gets an empty one, which isAnswerCorrect
        // treats as accepting any answer; with no key at all this stays null.
        val key = keys?.let { it.firstOrNull { key -> key.questionUuid == question.uuid } ?: AnswerKey(question.uuid, emptyList()) }
        viewModels[question.uuid] = SurveyItemViewModel(question, answers[question.uuid], key).apply {
            validator = validatorFor(question)
            lastViewedChildPosition = lastViewed[question.uuid] ?: 0
        }
    }

    /** The same validators as the cards set, so that unshown questions count the same way. */
    private fun validatorFor(question: Question): SurveyAnswerValidator = when (question) {
        is DateQuestion -> DateValidator()
        is TimeQuestion -> TimeValidator()
        is EmailQuestion -> EmailValidator()
        is FreeResponseQuestion -> FreeResponseValidator()
        is VideoQuestion -> VideoValidator()
        is GridQuestion -> GridValidator(question, viewModels)
        is MultipleChoiceListQuestion.MultipleSelectionQuestion -> MultipleSelectionValidator(question)
        else -> SurveyAnswerValidator()
    }

    /** Shows each question unless an earlier shown choice skips past it; true when the list changed. */
    private fun updateDataSet(): Boolean {
        val shown = mutableListOf<Question>()
        // Questions numbered below this are hidden; it starts at 0, so nothing is skipped until a
        // shown choice branches.
        var skipTo = 0
        for (question in questions) {
            // For example, if question 2's choice skips to 5, questions 3 and 4 are hidden and 5
            // shows; a hidden question's own choice is never read, so it can't branch.
            if (question.questionNumber < skipTo) continue
            shown.add(question)
            val branch = chosenChoice(question)?.skipTo
            viewModels[question.uuid]?.isBranched = branch != null
            if (branch != null) skipTo = branch
        }
        // List equality compares the question objects in order, so the adapter is refreshed only
        // when the shown list really changes.
        if (shown == dataSet) return false
        dataSet.clear()
        dataSet.addAll(shown)
        return true
    }

    private fun chosenChoice(question: Question): Choice? {
        if (question !is MultipleChoiceListQuestion.SingleSelectionQuestion) return null
        // Only the first id counts, and an id that matches no choice means no branch.
        val id = answers[question.uuid]?.multipleChoiceAnswerIds?.firstOrNull() ?: return null
        return question.choices.firstOrNull { it.id == id }
    }

    fun refreshQuestions() {
        view.refreshQuestions(questions, answers.values.toList(), answerKeys)
    }

    /** Makes these answers the ones being worked on (a submission opened for revision). */
    fun saveAnswers(answers: List<UserAnswer>) {
        // Each answer is also saved through the interactor; this call does not refresh the shown
        // list or the footer.
        answers.forEach { keep(it) }
    }

    fun refreshProgress() {
        // Counts only shown top-level questions, so skipped questions and grid rows add nothing.
        val answered = dataSet.count { viewModels[it.uuid]?.isAnswered == true }
        view.refreshFooter(answered, firstRefused() == null)
    }

    /** The first shown question that is required and unanswered, or whose answer isn't accepted. */
    private fun firstRefused(): Question? = dataSet.firstOrNull { question ->
        val viewModel = viewModels[question.uuid]
        // An optional question blocks only once it has an answer: an optional question left blank
        // passes, but an optional answer its validator rejects stops submission.
        viewModel != null && !viewModel.isAnswered && (question.requiresAnswer || answers.containsKey(question.uuid))
    }

    fun setRecyclerView(rv: GuidebookRecyclerView) {
        recyclerView = rv
    }

    fun onStart() {
        metrics.trackSurveyViewed(surveyId)
    }

    fun onStop() {
        // Answers are kept on the device as they are given, so there is nothing to save here.
    }

    fun submitSurvey(context: Context) {
        // Without loaded survey data there is no version to send, so this does nothing.
        val data = surveyData ?: return
        val refused = firstRefused()
        if (refused != null) {
            // Back to answering, at the question to mend.
            view.populateSurvey(questions, answers.values.toList(), null, false, false)
            // The description row sits above the questions in the list, so the index shifts by one
            // when there is a description.
            val descriptionRows = if (data.description != null) 1 else 0
            recyclerView?.scrollToPosition(dataSet.indexOf(refused) + descriptionRows)
            return
        }
        // The answers of a grid's rows are sent in place of the grid itself, and answers to hidden
        // questions are left out even if they were given.
        val submitted = dataSet.flatMap { if (it is GridQuestion) it.getQuestions() else listOf(it) }.mapNotNull { answers[it.uuid] }
        interactor.submit(surveyId, data.version, submitted, { updated ->
            surveyData = updated
            // Saved answers are cleared only after the submission succeeds, so a failure keeps
            // them.
            interactor.clearSavedAnswers()
            metrics.trackSurveySubmitted(surveyId)
            view.setSubmitted()
        }, { code ->
            when (code) {
                401 -> view.setUserUnauthorized()
                // 403 and 409 lead to the same screens that getSurvey shows for disabled
                // submissions and a changed version.
                403 -> view.setSubmissionsDisabled(data.isCreator)
                409 -> view.setOutdated()
                else -> view.onError()
            }
        })
    }

    override fun onQuestionCleared(uuid: String) {
        // Clearing also deletes the saved copy, and may bring back questions that the cleared
        // choice had skipped.
        answers.remove(uuid)
        viewModels[uuid]?.answer = null
        interactor.deleteAnswer(uuid)
        showChangedQuestions()
        refreshProgress()
    }

    override fun onQuestionInteraction(question: Question, choiceId: Int) =
            answer(UserAnswer(question.uuid, "", listOf(choiceId), null))

    override fun onQuestionInteraction(question: Question, choiceIds: List<Int>) =
            answer(UserAnswer(question.uuid, "", choiceIds.toList(), null))

    /**
     * For a video question the text is the album id; text that isn't a number gives a null album.
     */
    override fun onQuestionInteraction(question: Question, answer: String) =
            answer(UserAnswer(question.uuid, answer, emptyList(), if (question is VideoQuestion) answer.toIntOrNull() else null))

    override fun onChildQuestionViewed(uuid: String, currentPageIndex: Int) {
        viewModels[uuid]?.lastViewedChildPosition = currentPageIndex
    }

    override fun checkForQuestionBranch(questionNumber: Int, choice: Choice, uuid: String) {
        // The choice is recorded by the interaction that follows, which then shows or hides the
        // questions that the choice skips.
        viewModels[uuid]?.isBranched = choice.skipTo != null
    }

    private fun answer(answer: UserAnswer) {
        keep(answer)
        showChangedQuestions()
        refreshProgress()
    }

    private fun keep(answer: UserAnswer) {
        answers[answer.questionUuid] = answer
        viewModels[answer.questionUuid]?.answer = answer
        interactor.saveAnswer(answer, surveyData?.version ?: 0)
    }

    private fun showChangedQuestions() {
        // The refresh is posted to run later on the UI thread, not inside the interaction callback
        // that triggered it.
        if (updateDataSet()) recyclerView?.post { recyclerView?.adapter?.notifyDataSetChanged() }
    }
}

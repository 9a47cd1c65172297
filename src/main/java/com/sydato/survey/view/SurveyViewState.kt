/*
 * Holds the survey screen's single state and maps it to the panels that show. Every setState, even
 * to the same state, notifies one listener to redraw.
 */
package com.sydato.survey.view

/** Which part of the survey screen shows; each change is reported to the listener. */
class SurveyViewState {

    enum class ViewStateEnum {
        LOADING, IN_PROGRESS, VIEWING_ANSWERS, VIEWING_CORRECT_ANSWERS, SUBMITTED, SUBMISSIONS_DISABLED,
        UNAUTHORIZED, UNKNOWN_ERROR, OUTDATED
    }

    interface ViewStateChangedListener {
        fun onViewStateChanged()
    }

    /**
     * Starts in LOADING, so only the loading overlay shows until the first setState.
     */
    private var state = ViewStateEnum.LOADING
    /**
     * Only one listener is kept; setting another replaces it.
     */
    private var listener: ViewStateChangedListener? = null

    fun getState(): ViewStateEnum = state

    fun setState(state: ViewStateEnum) {
        this.state = state
        refresh()
    }

    fun setListener(listener: ViewStateChangedListener) {
        this.listener = listener
    }

    /** Reports the current state again (to views made anew). */
    fun refresh() {
        listener?.onViewStateChanged()
    }

    /**
     * The footer shows exactly when the question cards do: while answering, viewing answers or
     * viewing correct answers.
     */
    fun shouldShowFooter() = shouldShowQuestionCards()

    fun shouldShowLoadingOverlay() = state == ViewStateEnum.LOADING

    fun shouldShowSubmittedCard() = state == ViewStateEnum.SUBMITTED

    fun shouldShowDisabledCard() = state == ViewStateEnum.SUBMISSIONS_DISABLED

    fun shouldShowQuestionCards() = state == ViewStateEnum.IN_PROGRESS ||
            state == ViewStateEnum.VIEWING_ANSWERS || state == ViewStateEnum.VIEWING_CORRECT_ANSWERS

    fun shouldShowUnknownErrorState() = state == ViewStateEnum.UNKNOWN_ERROR

    fun shouldShowLoginEmptyState() = state == ViewStateEnum.UNAUTHORIZED

    fun shouldShowOutdatedDialog() = state == ViewStateEnum.OUTDATED
}

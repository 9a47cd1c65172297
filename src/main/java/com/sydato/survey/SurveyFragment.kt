/*
 * Shows one survey and lets the user answer it, review past answers, or see the answer key. In
 * onCreate it builds a presenter over an interactor, which combines the REST API with an answer
 * store on the device. The presenter's callbacks become SurveyViewState states. Every state change
 * returns through onViewStateChanged, which sets what is visible: the footer, loading overlay,
 * cards, error and login states, and the outdated dialog. Question data reaches the RecyclerView
 * through a SurveyItemAdapter, rebuilt for each mode. The instance is retained across rotation, so
 * the presenter and viewState outlive the views, and onViewCreated replays the kept state onto new
 * views.
 */
package com.sydato.survey

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sydato.module_common.fragment.ModuleFragment
import com.sydato.module_common.util.FragmentSoftKeyboardHelper
import com.sydato.module_common.util.SoftKeyboardHelper
import com.sydato.persistence.buildType.Build
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.survey.adapter.SurveyItemAdapter
import com.sydato.survey.interactor.DaoAnswerDbPersister
import com.sydato.survey.interactor.SurveyInteractor
import com.sydato.survey.metrics.SurveyMetrics
import com.sydato.survey.model.AnswerKey
import com.sydato.survey.model.SurveyData
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.model.question.Question
import com.sydato.survey.network.SurveyAPI
import com.sydato.survey.presenter.SurveyPresenter
import com.sydato.survey.view.ProgressFooterInteractionListener
import com.sydato.survey.view.SurveyItemView
import com.sydato.survey.view.SurveyProgressFooter
import com.sydato.survey.view.SurveyViewState
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.component.SpaceAwareEmptyState
import com.sydato.ui.ui.recyclerview.GuidebookRecyclerView
import com.sydato.ui.ui.recyclerview.MarginItemDecoration
import com.sydato.util.DimensionUtil
import com.sydato.util.eventbus.CurrentUserUpdatedEvent
import com.sydato.util.router.UriLauncher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SurveyFragment : ModuleFragment(),
        SurveyPresenter.View,
        ProgressFooterInteractionListener,
        SoftKeyboardHelper.Listener,
        SurveyViewState.ViewStateChangedListener {

    /**
     * Created once per fragment instance, so with retained instances it keeps the current mode
     * across view recreation; refreshQuestions reads it to choose which adapter to rebuild.
     */
    private val viewState: SurveyViewState = SurveyViewState()

    /**
     * Assigned in onCreate; every other method that touches it assumes onCreate has already run.
     */
    private lateinit var presenter: SurveyPresenter
    /**
     * Assigned by setQuestionListItemDecoration from onViewCreated, so it is only usable while a
     * view exists.
     */
    private lateinit var questionRecyclerView: GuidebookRecyclerView
    private lateinit var progressFooter: SurveyProgressFooter

    /**
     * Loaded in initProgressFooter; showFooter checks whether either animation is running before
     * starting another.
     */
    private lateinit var slideIn: Animation
    private lateinit var slideOut: Animation

    /**
     * Replaced on every populate or refresh; refreshFooter reads its questionCount, and each
     * refreshProgress call in this class comes after the adapter is assigned.
     */
    private lateinit var adapter: SurveyItemAdapter

    /** The outdated dialog shown on the current view, dismissed with that view. */
    private var outdatedDialog: AlertDialog? = null

    /**
     * Percent rounded up, with a null or zero total giving 0. Example: 7 of 9 gives ceil(700 /
     * 9.0) = ceil(77.78) = 78.
     */
    private fun divideToPercent(a: Int, b: Int?): Int = if (b == null || b == 0) {
        0
    } else {
        Math.ceil((a * 100).toDouble().div(b)).toInt()
    }

    /**
     * Read from the arguments on every access and never cached; a missing key throws through the
     * !! operators.
     */
    private val contentType: String
        get() = arguments!!.getString("content_type")!!

    /**
     * The id is stored as a string and parsed here, so a non-numeric value throws
     * NumberFormatException.
     */
    private val objectId: Int
        get() = arguments!!.getString("object_id")!!.toInt()

    private val surveyId: Int
        get() = arguments!!.getString("id")!!.toInt()

    /**
     * Falls back to the localized SURVEY string when the argument is missing or empty; orEmpty
     * only narrows the nullable type.
     */
    private val title: String
        get() = arguments?.getString("title").let {
            if (it.isNullOrEmpty()) {
                getString(R.string.SURVEY)
            } else {
                it.orEmpty()
            }
        }

    /**
     * The footer's own visibility changes only when an animation ends: slideIn shows it and
     * slideOut hides it. Until then, showFooter still sees the old visibility.
     */
    private fun initProgressFooter() {
        progressFooter = view!!.findViewById(R.id.progressFooter)

        slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom)
        slideIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                progressFooter.show()
            }

            override fun onAnimationRepeat(animation: Animation) {
                // do nothing
            }

            override fun onAnimationStart(animation: Animation) {
                // do nothing
            }
        })

        slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom)
        slideOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                progressFooter.hide()
            }

            override fun onAnimationRepeat(animation: Animation) {
                // do nothing
            }

            override fun onAnimationStart(animation: Animation) {
                // do nothing
            }
        })

        // Routes submit clicks from the footer to onSubmitButtonClicked.
        progressFooter.setListener(this)
    }

    /**
     * Sets LOADING before the request so the overlay is up until a presenter callback moves the
     * state on. The two view flags decide which branch populateSurvey takes when the data arrives.
     */
    private fun loadSurvey(reloadOutdated: Boolean, viewAnswers: Boolean, viewAnswersKey: Boolean) {
        viewState.setState(SurveyViewState.ViewStateEnum.LOADING)
        val productIdentifier = guide.productIdentifier
        val spaceId = SpacesManager.get().currentSpace.uid
        presenter.getSurvey(
                productIdentifier = productIdentifier,
                spaceId = spaceId,
                surveyId = surveyId,
                isUserLoggedIn = GlobalsUtil.CURRENT_USER != null,
                reloadOutdated = reloadOutdated,
                viewingAnswers = viewAnswers,
                viewingAnswersKey = viewAnswersKey)
    }

    private fun setActionBarTitle(title: String?) {
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.title = title
    }

    /**
     * Takes string resource ids, not text; the inflated layout must contain title, subtitle and
     * button views.
     */
    private fun setDialogContents(view: View, title: Int, subtitle: Int, buttonText: Int) {
        view.findViewById<TextView>(R.id.title).text = context!!.getString(title)
        view.findViewById<TextView>(R.id.subtitle).text = context!!.getString(subtitle)
        view.findViewById<ComponentButton>(R.id.button).text = context!!.getString(buttonText)
    }

    /**
     * Normal answering mode: passes the answer key through and uses the same true flag as the
     * revise, multiple and answer-key paths, while only the SINGLE review passes false.
     */
    private fun setQuestionAdapter(questions: List<Question>, answers: List<UserAnswer>?, correctAnswers: List<AnswerKey>?) {
        val dataSet = presenter.getDataSet(questions, answers, correctAnswers)
        adapter = SurveyItemAdapter(presenter.surveyData!!.description, dataSet, presenter.viewModelMap, true, presenter)
        questionRecyclerView.adapter = adapter
    }

    private fun setQuestionListItemDecoration() {
        // Besides adding spacing, this is where questionRecyclerView is bound, so it must run
        // before setRecyclerView and any state replay.
        questionRecyclerView = view!!.findViewById(R.id.questionRecyclerView)
        val margin = resources.getDimensionPixelSize(R.dimen.base_h_padding_x_tight)
        val itemDecoration = MarginItemDecoration(margin, margin, MarginItemDecoration.Orientation.VERTICAL)
        questionRecyclerView.addItemDecoration(itemDecoration)
    }

    private fun showDisabledCard(show: Boolean) {
        view!!.findViewById<View>(R.id.disabledCard).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Acts only if the target differs from the current visibility and neither slide is running. A
     * request that arrives mid-animation is dropped, not queued. Example: show(true) during
     * slideOut does nothing, and the footer ends hidden.
     */
    private fun showFooter(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        val animatingIn = slideIn.hasStarted() && !slideIn.hasEnded()
        val animatingOut = slideOut.hasStarted() && !slideOut.hasEnded()
        if (progressFooter.visibility != visibility && !animatingIn && !animatingOut) {
            if (show) {
                progressFooter.startAnimation(slideIn)
            } else {
                progressFooter.startAnimation(slideOut)
            }
        }
    }

    private fun showLoadingOverlay(show: Boolean) {
        view!!.findViewById<ComponentProgressIndeterminateOverlay>(R.id.loadingOverlaySurveyView).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showLoginEmptyState(show: Boolean) {
        view!!.findViewById<SpaceAwareEmptyState>(R.id.loginRequiredState).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showQuestionCards(show: Boolean) {
        // Asks the presenter to refresh the questions each time the list is shown, including on
        // every state change that keeps it visible.
        if (show) presenter.refreshQuestions()

        questionRecyclerView.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showSubmittedCard(show: Boolean) {
        view!!.findViewById<View>(R.id.submittedCard).visibility = if (show) View.VISIBLE else View.GONE

        if (show) {
            val submissionRuleType = presenter.surveyData?.submissionRuleType
            // Button label by submission rule: SINGLE shows view, CAN_REVISE_SUBMISSION shows
            // edit, and any other value, null included, shows retake.
            val title = when (submissionRuleType) {
                SurveyData.SubmissionRuleType.SINGLE.type -> R.string.SURVEY_RESPONSE_VIEW
                SurveyData.SubmissionRuleType.CAN_REVISE_SUBMISSION.type -> R.string.SURVEY_RESPONSE_EDIT
                else -> R.string.SURVEY_RESPONSE_RETAKE
            }

            view!!.findViewById<View>(R.id.submittedCard)
                    .findViewById<SpaceAwareEmptyState>(R.id.emptyState).setButtonText(context!!.getString(title))


            // Copied into a local so the null check and the property reads below see the same
            // object.
            val surveyData = presenter.surveyData;
            // The score line appears only for assessments with showTotalScore; for example, score
            // 7 of 9 appends " (78%)." after the formatted score text.
            if (surveyData != null && surveyData.isAssessment == true && surveyData.showTotalScore == true) {
                val sb = StringBuilder()
                sb.append(context!!.getString(R.string.SURVEY_SHOW_SCORE, presenter.surveyData?.score, presenter.surveyData?.possiblePoints))
                        .append(" (")
                        .append(presenter.surveyData?.let {
                            divideToPercent(it.score, presenter.surveyData?.possiblePoints)
                        })
                        .append("%).")
                view!!.findViewById<View>(R.id.submittedCard)
                        .findViewById<SpaceAwareEmptyState>(R.id.emptyState).setSubtitle(sb.toString())
            }

            // The secondary button, which opens the answer key, appears only for assessments with
            // showAnswerKey and is hidden otherwise.
            if (surveyData != null && surveyData.isAssessment == true && surveyData.showAnswerKey == true) {
                view!!.findViewById<View>(R.id.submittedCard)
                        .findViewById<SpaceAwareEmptyState>(R.id.emptyState).setViewSecondaryButtonVisible(View.VISIBLE)
            } else {
                view!!.findViewById<View>(R.id.submittedCard)
                        .findViewById<SpaceAwareEmptyState>(R.id.emptyState).setViewSecondaryButtonVisible(View.GONE)
            }
        }
    }

    /**
     * Only builds a dialog when show is true; show false does nothing here. The dialog closes
     * through its button or through onDestroyView, and each true call builds a new dialog.
     */
    private fun showSurveyOutdatedDialog(show: Boolean) {
        if (show) {
            val dialog = AlertDialog.Builder(context).create()
            outdatedDialog = dialog
            val view = LayoutInflater.from(context).inflate(R.layout.survey_error_dialog, null)
            setDialogContents(view, R.string.SURVEY_RELOAD_TITLE, R.string.SURVEY_RELOAD_SUBTITLE, R.string.SURVEY_RELOAD_BUTTON_TEXT)
            // Reloads with reloadOutdated set, always back in answering mode, then closes the
            // dialog; because it is not cancelable, this button is the only way out.
            view.findViewById<ComponentButton>(R.id.button).setOnClickListener {
                loadSurvey(true, viewAnswers = false, viewAnswersKey = false)
                dialog.dismiss()
            }
            dialog.setCancelable(false)
            dialog.setView(view)
            dialog.show()
        }
    }

    private fun showUnknownErrorState(show: Boolean) {
        view!!.findViewById<SpaceAwareEmptyState>(R.id.unknownErrorState).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Rebuilds the list by submission rule. With any rule not matched below, the existing adapter
     * is set again unchanged.
     */
    private fun viewAnswers(questions: List<Question>, answers: List<UserAnswer>?) {
        val submissionRuleType = presenter.surveyData?.submissionRuleType
        // SINGLE: shows the past answers read-only (false flag), dims the list to half opacity and
        // marks the footer as submitted.
        if (submissionRuleType == SurveyData.SubmissionRuleType.SINGLE.type) {
            adapter = SurveyItemAdapter(
                    presenter.surveyData!!.description,
                    presenter.getDataSet(questions, answers, null),
                    presenter.viewModelMap,
                    false,
                    presenter)

            view!!.findViewById<RelativeLayout>(R.id.questionRecyclerViewContainer).alpha = 0.5f
            progressFooter.setSubmitted()

        } else if (submissionRuleType == SurveyData.SubmissionRuleType.CAN_REVISE_SUBMISSION.type) {
            // CAN_REVISE_SUBMISSION: loads the past answers as editable and saves them through the
            // presenter so they become the working answers; answers must not be null here.
            adapter = SurveyItemAdapter(
                    presenter.surveyData!!.description,
                    presenter.getDataSet(questions, answers, null),
                    presenter.viewModelMap,
                    true,
                    presenter)

            presenter.saveAnswers(answers!!)
            view!!.findViewById<RelativeLayout>(R.id.questionRecyclerViewContainer).alpha = 1f
            presenter.refreshProgress()

        } else if (submissionRuleType == SurveyData.SubmissionRuleType.MULTIPLE.type) {
            // MULTIPLE: starts a fresh attempt, passing no answers, so the list opens blank.
            adapter = SurveyItemAdapter(
                    presenter.surveyData!!.description,
                    presenter.getDataSet(questions, null, null),
                    presenter.viewModelMap,
                    true,
                    presenter)

            view!!.findViewById<RelativeLayout>(R.id.questionRecyclerViewContainer).alpha = 1f
            presenter.refreshProgress()
        }

        questionRecyclerView.adapter = adapter
    }


    /**
     * Passes both the user's answers and the correct answers, restores full opacity and puts the
     * score and possible points in the footer.
     */
    private fun viewAnswersKey(questions: List<Question>, answers: List<UserAnswer>?, correctAnswers: List<AnswerKey>?) {
        adapter = SurveyItemAdapter(
                presenter.surveyData!!.description,
                presenter.getDataSet(questions, answers, correctAnswers),
                presenter.viewModelMap,
                true,
                presenter)

        view!!.findViewById<RelativeLayout>(R.id.questionRecyclerViewContainer).alpha = 1f
        progressFooter.setViewAnswerSubmitted(presenter.surveyData!!.score, presenter.surveyData!!.possiblePoints)
        questionRecyclerView.adapter = adapter
    }

    /*
     * Lifecycle methods
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pans the window instead of resizing it when the soft keyboard opens.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Registered for the fragment's lifetime, not the view's, so events can arrive while no
        // view exists; onEvent checks for that.
        EventBus.getDefault().register(this)

        setRetainInstance(true) // Keeps the fragment from being re-instantiated when phone rotates
        // The listener is set before any state change so no change is missed.
        viewState.setListener(this)

        // The survey id, content type and object id come from the arguments, so they must be
        // present before onCreate.
        val surveyAPI = RetrofitProvider.newBuilderApi(SurveyAPI::class.java)!!
        val dbPersister = DaoAnswerDbPersister(context as Context, surveyId, contentType, objectId)
        val metrics = SurveyMetrics()
        val surveyInteractor = SurveyInteractor(surveyAPI, dbPersister, contentType, objectId)
        presenter = SurveyPresenter(this, surveyId, metrics, surveyInteractor)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the avatar menu only when login is enabled and no avatar item already exists, so
        // repeated calls do not add it twice.
        if (Build.isLoginEnabled(context) && menu.findItem(R.id.avatarMenu) == null) {
            inflater.inflate(R.menu.avatar_menu, menu)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_survey, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Its window belongs to the activity going away; the state replay shows it again.
        outdatedDialog?.dismiss()
    }

    /**
     * Any presenter error moves to the single unknown-error state.
     */
    override fun onError() {
        viewState.setState(SurveyViewState.ViewStateEnum.UNKNOWN_ERROR)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CurrentUserUpdatedEvent) {
        // A user change reloads the survey in normal answering mode, whatever mode was shown
        // before. Without a view (it is made again later) there is nothing to show it on.
        if (view != null) loadSurvey(reloadOutdated = false, viewAnswers = false, viewAnswersKey = false)
    }

    override fun onKeyboardDeployed() {
        // do nothing
    }

    override fun onKeyboardDismissed() {
        // Only the currently attached rows are visited. The cast throws if a row is not a
        // SurveyItemView, and only rows that also listen for the keyboard are told.
        for (i in 0..questionRecyclerView.childCount - 1) {
            val view = questionRecyclerView.getChildAt(i) as SurveyItemView<*>
            if (view is SoftKeyboardHelper.Listener) {
                view.onKeyboardDismissed()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onSubmitButtonClicked() {
        // LOADING covers the list while the submit runs; a later presenter callback sets the
        // result state.
        viewState.setState(SurveyViewState.ViewStateEnum.LOADING)
        presenter.submitSurvey(context as Context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initProgressFooter must run before any state replay, because showFooter reads the slide
        // animations and the footer field.
        initProgressFooter()
        // The helper is constructed for its side effects on the root view and is not stored.
        FragmentSoftKeyboardHelper(this.view!!.findViewById<FrameLayout>(R.id.root), this)
        setQuestionListItemDecoration()
        setActionBarTitle(title)

        val loginRequired = view.findViewById<SpaceAwareEmptyState>(R.id.loginRequiredState)
        // The login button opens the profile route through UriLauncher.
        loginRequired.button.setOnClickListener { context!!.startActivity(UriLauncher.getIntent("gb://profile", context)) }

        val emptyState = view.findViewById<View>(R.id.submittedCard).findViewById<SpaceAwareEmptyState>(R.id.emptyState)
        // Primary button reviews past answers; the secondary button opens the answer key. Both go
        // through a fresh load.
        emptyState.getButton().setOnClickListener { loadSurvey(reloadOutdated = false, viewAnswers = true, viewAnswersKey = false) }
        emptyState.getSecondaryButton().setOnClickListener { loadSurvey(reloadOutdated = false, viewAnswers = false, viewAnswersKey = true) }

        presenter.setRecyclerView(questionRecyclerView)

        // A fresh start loads from the network, and so does an instance made anew after the
        // process was killed, which has nothing loaded. After recreation, the retained viewState
        // is replayed onto the new views instead.
        if (savedInstanceState == null || presenter.surveyData == null && viewState.getState() == SurveyViewState.ViewStateEnum.LOADING) {
            loadSurvey(reloadOutdated = false, viewAnswers = false, viewAnswersKey = false)
        } else {
            viewState.refresh()
        }
    }

    /*
     * __View implementation methods__
     */
    override fun onViewStateChanged() {
        // Runs on every setState and refresh. The outdated dialog comes last, after the cards it
        // sits over are set.
        showFooter(viewState.shouldShowFooter())
        showLoadingOverlay(viewState.shouldShowLoadingOverlay())
        showSubmittedCard(viewState.shouldShowSubmittedCard())
        showDisabledCard(viewState.shouldShowDisabledCard())
        showQuestionCards(viewState.shouldShowQuestionCards())
        showUnknownErrorState(viewState.shouldShowUnknownErrorState())
        showLoginEmptyState(viewState.shouldShowLoginEmptyState())
        showSurveyOutdatedDialog(viewState.shouldShowOutdatedDialog())
    }

    /**
     * If both flags are true, viewing answers wins. The adapter is built before setState, so the
     * state callback's question refresh finds it.
     */
    override fun populateSurvey(questions: List<Question>, answers: List<UserAnswer>?, answerKey: List<AnswerKey>?, viewingAnswers: Boolean, viewingAnswersKey: Boolean) {
        if (viewingAnswers) {
            viewAnswers(questions, answers)
            viewState.setState(SurveyViewState.ViewStateEnum.VIEWING_ANSWERS)
        } else if (viewingAnswersKey) {
            viewAnswersKey(questions, answers, answerKey)
            viewState.setState(SurveyViewState.ViewStateEnum.VIEWING_CORRECT_ANSWERS)
        } else {
            setQuestionAdapter(questions, answers, answerKey)
            presenter.refreshProgress()
            viewState.setState(SurveyViewState.ViewStateEnum.IN_PROGRESS)
        }
    }

    override fun refreshFooter(answeredQuestionCount: Int, shouldAnimate: Boolean) {
        // The total comes from the current adapter, so this must not be called before an adapter
        // exists.
        progressFooter.show(answeredQuestionCount, adapter.questionCount, shouldAnimate)
    }

    /**
     * Keeps the current mode: rebuilds with the answers view, the key view or the normal view to
     * match the current state, so a refresh never changes what the user sees.
     */
    override fun refreshQuestions(surveyItems: List<Question>, userAnswers: List<UserAnswer>, answerKeys: List<AnswerKey>) {
        if (viewState.getState() === SurveyViewState.ViewStateEnum.VIEWING_ANSWERS) {
            viewAnswers(surveyItems, userAnswers)
        } else if (viewState.getState() === SurveyViewState.ViewStateEnum.VIEWING_CORRECT_ANSWERS) {
            viewAnswersKey(surveyItems, userAnswers, answerKeys)
        } else {
            setQuestionAdapter(surveyItems, userAnswers, answerKeys)
            presenter.refreshProgress()
        }
    }

    override fun setOutdated() {
        viewState.setState(SurveyViewState.ViewStateEnum.OUTDATED)
    }

    override fun setSubmissionsDisabled(isDisplayedToCreator: Boolean) {
        // The explanatory dialog is shown only to the survey's creator and is not kept in a field.
        // The disabled state is set for every viewer.
        if (isDisplayedToCreator) {
            val dialog = AlertDialog.Builder(context).create()
            val dialogLayout = LayoutInflater.from(context).inflate(R.layout.survey_error_dialog, view!!.findViewById<FrameLayout>(R.id.root), false)
            setDialogContents(dialogLayout, R.string.SURVEY_SUBMISSIONS_DISABLED_TITLE, R.string.SURVEY_SUBMISSIONS_DISABLED_SUBTITLE_ERROR, R.string.OK)
            dialogLayout.findViewById<ComponentButton>(R.id.button).setOnClickListener { dialog.dismiss() }
            dialog.setCancelable(false)
            dialog.setView(dialogLayout)
            dialog.show()
        }

        viewState.setState(SurveyViewState.ViewStateEnum.SUBMISSIONS_DISABLED)
    }

    override fun setSubmitted() {
        viewState.setState(SurveyViewState.ViewStateEnum.SUBMITTED)
    }

    override fun setUserUnauthorized() {
        viewState.setState(SurveyViewState.ViewStateEnum.UNAUTHORIZED)
    }
}

/*
 * Wraps the survey API and the local answer store behind callback functions. Network methods
 * enqueue a call through deliver, which turns the response into onSuccess with the body or
 * onFailure with a code. The saved-answer methods pass straight to the persister.
 */
package com.sydato.survey.interactor

import com.sydato.survey.model.AnswerKey
import com.sydato.survey.model.SurveyData
import com.sydato.survey.model.SurveySubmission
import com.sydato.survey.model.UserAnswer
import com.sydato.survey.network.SurveyAPI
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The survey's data: from the server for (content type, object id), and the answers not yet
 * submitted from the device. A failure reports the HTTP status, or 0 when the server wasn't reached.
 */
class SurveyInteractor(
        private val api: SurveyAPI,
        private val persister: DaoAnswerDbPersister,
        private val contentType: String,
        private val objectId: Int
) {

    fun getSurvey(surveyId: Int, productIdentifier: String, spaceId: String, onSuccess: (SurveyData) -> Unit, onFailure: (Int) -> Unit) =
            api.getSurvey(surveyId, productIdentifier, spaceId, contentType, objectId).deliver(onSuccess, onFailure)

    fun getSubmittedAnswers(surveyId: Int, onSuccess: (List<UserAnswer>) -> Unit, onFailure: (Int) -> Unit) =
            api.getSubmittedAnswers(surveyId, contentType, objectId).deliver(onSuccess, onFailure)

    /**
     * Fetched by survey id alone, unlike the other calls, which are tied to the content type and
     * object id.
     */
    fun getAnswerKey(surveyId: Int, onSuccess: (List<AnswerKey>) -> Unit, onFailure: (Int) -> Unit) =
            api.getAnswerKey(surveyId).deliver(onSuccess, onFailure)

    /**
     * The version is sent with the answers in one SurveySubmission, together with this
     * interactor's content type and object id.
     */
    fun submit(surveyId: Int, version: Int, answers: List<UserAnswer>, onSuccess: (SurveyData) -> Unit, onFailure: (Int) -> Unit) =
            api.submitSurvey(surveyId, SurveySubmission(contentType, objectId, version, answers)).deliver(onSuccess, onFailure)

    fun getSavedAnswers(): List<UserAnswer> = persister.getAnswers()

    /** The survey version the saved answers were given for, or null when there are none. */
    fun getSavedVersion(): Int? = persister.getVersion()

    fun saveAnswer(answer: UserAnswer, version: Int) = persister.save(answer, version)

    fun deleteAnswer(questionUuid: String) = persister.delete(questionUuid)

    fun clearSavedAnswers() = persister.clear()

    private fun <T> Call<T>.deliver(onSuccess: (T) -> Unit, onFailure: (Int) -> Unit) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            // A 2xx response with an empty body also fails, reporting its own code, for example
            // 204.
            if (response.isSuccessful && body != null) onSuccess(body) else onFailure(response.code())
        }

        // Called when the call ends without a usable response; 0 is passed because there is no
        // status.
        override fun onFailure(call: Call<T>, t: Throwable) = onFailure(0)
    })
}

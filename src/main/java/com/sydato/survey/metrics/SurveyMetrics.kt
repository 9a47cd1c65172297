/*
 * Writes survey views and submissions as debug log lines under the SurveyMetrics tag, each holding
 * only the survey id.
 */
package com.sydato.survey.metrics

import android.util.Log

/** Usage events of surveys; the analytics service is not part of this app, so they go to the log. */
class SurveyMetrics {

    fun trackSurveyViewed(surveyId: Int) {
        Log.d(TAG, "survey viewed: $surveyId")
    }

    fun trackSurveySubmitted(surveyId: Int) {
        Log.d(TAG, "survey submitted: $surveyId")
    }

    private companion object {
        const val TAG = "SurveyMetrics"
    }
}

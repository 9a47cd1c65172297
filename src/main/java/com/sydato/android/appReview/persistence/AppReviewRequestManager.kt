/*
 * Stores review prompt outcomes in a private preferences file. Each log call overwrites the last
 * choice and rating, and dismissals also add to a counter. logNeverShowAgain sets the flag that
 * shouldShowPrompt reads.
 */
package com.sydato.android.appReview.persistence

import android.content.Context
import android.content.SharedPreferences
import com.sydato.common.BaseGuidebookApplication

/**
 * Remembers what the user did with the app review prompt: the last choice with its rating, how
 * often the prompt was dismissed, and whether it may show again.
 */
class AppReviewRequestManager private constructor(private val prefs: SharedPreferences) {

    fun logPromptDismissed(rating: Float) {
        // Read, then written, so counts add up: 2 earlier dismissals become 3.
        prefs.edit()
            .putInt(KEY_DISMISS_COUNT, prefs.getInt(KEY_DISMISS_COUNT, 0) + 1)
            .putString(KEY_LAST_CHOICE, CHOICE_DISMISSED)
            .putFloat(KEY_LAST_RATING, rating)
            .apply()
    }

    fun logFeedbackLinkTapped(rating: Float) {
        prefs.edit().putString(KEY_LAST_CHOICE, CHOICE_FEEDBACK).putFloat(KEY_LAST_RATING, rating).apply()
    }

    fun logReviewLinkTapped(rating: Float) {
        prefs.edit().putString(KEY_LAST_CHOICE, CHOICE_REVIEW).putFloat(KEY_LAST_RATING, rating).apply()
    }

    /**
     * Only this call makes shouldShowPrompt false; the choice logs leave the flag unset.
     */
    fun logNeverShowAgain() {
        prefs.edit().putBoolean(KEY_NEVER_SHOW_AGAIN, true).apply()
    }

    /** The prompt may show until the user sent feedback or opened the review form. */
    fun shouldShowPrompt(): Boolean = !prefs.getBoolean(KEY_NEVER_SHOW_AGAIN, false)

    companion object {
        // The preferences file name; the keys and choice values below are what get stored in it.
        const val PREFS_NAME = "appReviewRequests"
        const val KEY_LAST_CHOICE = "lastChoice"
        const val KEY_LAST_RATING = "lastRating"
        const val KEY_DISMISS_COUNT = "dismissCount"
        const val KEY_NEVER_SHOW_AGAIN = "neverShowAgain"
        const val CHOICE_DISMISSED = "dismissed"
        const val CHOICE_FEEDBACK = "feedback"
        const val CHOICE_REVIEW = "review"

        // Each call builds a new instance over the same file, so all state lives in the
        // preferences, not in the object.
        @JvmStatic
        fun get(): AppReviewRequestManager = AppReviewRequestManager(
            BaseGuidebookApplication.INSTANCE.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        )
    }
}

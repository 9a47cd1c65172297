/*
 * Shows a star-rating prompt as a floating activity, and a tap outside its window dismisses it.
 * Any rating below the full star count swaps in a detail view that offers a support email. A full
 * rating swaps in a view that fetches a review-form URL and opens it. The two action buttons are
 * rewired on every rating change, so what they do depends on the last rating given. Each exit
 * reports to AppReviewRequestManager, along with the current rating, before the activity finishes.
 */
package com.sydato.android.appReview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RatingBar
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.core.content.ContextCompat

import com.sydato.android.R
import com.sydato.android.appReview.persistence.AppReviewRequestManager
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.persistence.BaseSessionState
import com.sydato.persistence.spaces.SpacesManager
import com.sydato.persistence.util.GlobalsUtil
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil
import com.sydato.util.ContactUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppReviewDialog : ObservableActivity() {

    /**
     * Both are inflated once in onCreate, before any rating can fire, and reused on every later
     * switch. Reuse works because populateDetailView detaches the view it leaves.
     */
    private lateinit var positiveView: View
    private lateinit var negativeView: View
    /**
     * Built when the activity object is constructed. It is used only to fetch the review-form URL.
     */
    var api = RetrofitProvider.newBuilderApi(AppReviewApi::class.java)

    private fun getButtonBar(): View = findViewById(R.id.buttonBar)
    private fun getNegativeButton(): ComponentButton = getButtonBar().findViewById(R.id.negative_button)
    private fun getPositiveButton(): ComponentButton = getButtonBar().findViewById(R.id.positive_button)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // NOT_TOUCH_MODAL lets touches outside the window reach whatever lies behind it.
        // WATCH_OUTSIDE_TOUCH sends them here as ACTION_OUTSIDE, which onTouchEvent turns into a
        // dismissal.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        setContentView(R.layout.app_review)

        // Gives the title band a background shifted by 0.02 from the layer background colour, so
        // it stands apart from the body.
        val color = ColorUtil.lightenOrDarkenColorByAmount(AppThemeUtil.getColor(this, R.color.layer_bgd), 0.02f, true)
        findViewById<TextView>(R.id.reviewDialogTitle).setBackgroundColor(color)

        // Only a rating equal to getNumStars() counts as positive. With 5 stars, a rating of 5
        // goes positive, while 4.5 or 3 goes negative.
        findViewById<AppCompatRatingBar>(R.id.stars).onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
            if (rating < findViewById<RatingBar>(R.id.stars).getNumStars()) {
                onNegativeRating()
            } else {
                onPositiveRating()
            }

        }

        positiveView = LayoutInflater.from(this).inflate(R.layout.positive_review, null)
        negativeView = LayoutInflater.from(this).inflate(R.layout.negative_review, null)

        // Until a rating is given, this button only dismisses. The rating handlers later replace
        // both its label and its listener.
        getPositiveButton().setText(getString(R.string.DISMISS));
        getPositiveButton().setOnClickListener {
            AppReviewRequestManager.get().logPromptDismissed(findViewById<RatingBar>(R.id.stars).rating)
            finish()
        }
        // The negative button does nothing until setNegativeButtonClickListener runs on the first
        // rating.
        getNegativeButton().isClickable = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A touch outside the window counts as a dismissal and is logged with whatever rating is
        // showing.
        if (MotionEvent.ACTION_OUTSIDE == event.action) {
            AppReviewRequestManager.get().logPromptDismissed(findViewById<RatingBar>(R.id.stars).rating)
            finish()
            return true
        }

        return super.onTouchEvent(event)
    }

    private fun onNegativeRating() {
        setNegativeButtonClickListener()

        populateDetailView(negativeView)

        getPositiveButton().setOnClickListener {
            // The body is built from the OS release, manufacturer, model, current space id, and
            // guide id. A negative GUIDE_ID is shown as "N/A". The rating is cut to a whole number
            // and the version string is added last.
            val intent = ContactUtil.getEmailIntent(getString(R.string.SUPPORT_EMAIL))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Guidebook App Issue")
            intent.putExtra(
                Intent.EXTRA_TEXT,
                getString(
                    R.string.REVIEW_PROMPT_EMAIL_ATTACHMENT,
                    android.os.Build.VERSION.RELEASE,
                    android.os.Build.MANUFACTURER,
                    android.os.Build.MODEL,
                    SpacesManager.get().getCurrentSpace().getId(),
                    if (GlobalsUtil.GUIDE_ID < 0) "N/A" else GlobalsUtil.GUIDE_ID,
                    findViewById<RatingBar>(R.id.stars).rating.toInt(),
                    "v7.18.0"
                )
            )

            ContextCompat.startActivity(
                this@AppReviewDialog,
                Intent.createChooser(
                    intent,
                    getString(R.string.REVIEW_PROMPT_CHOOSE_EMAIL_CLIENT)
                ),
                null
            )

            AppReviewRequestManager.get().logFeedbackLinkTapped(findViewById<RatingBar>(R.id.stars).rating)

            // Sending feedback is treated like a completed review, so the prompt is also marked
            // never to show again.
            onPositiveAction()
        }
    }

    /**
     * Both detail paths end here: they record that the prompt should not reappear, then close it.
     */
    private fun onPositiveAction() {
        AppReviewRequestManager.get().logNeverShowAgain()
        finish()
    }

    private fun onPositiveRating() {
        setNegativeButtonClickListener()

        populateDetailView(positiveView)

        getPositiveButton().setOnClickListener {
            // The request runs asynchronously, and onPositiveAction below finishes the activity
            // without waiting for the reply.
            api.getReviewFormUrl(BaseSessionState.getInstance().data).enqueue(object : Callback<String> {
                // Opens the review form once its URL arrives
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    val url = response.body()
                    // A null or empty body opens nothing.
                    if (!url.isNullOrEmpty()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                }
            })

            AppReviewRequestManager.get().logReviewLinkTapped(findViewById<RatingBar>(R.id.stars).rating)
            onPositiveAction()
        }
    }

    /**
     * Relies on the tags set in the two detail layouts. A current view with no tag means the first
     * rating, so the buttons get their OK/LATER labels only once.
     */
    private fun populateDetailView(replacementView: View) {
        val viewSwitcher: ViewSwitcher = findViewById(R.id.viewSwitcher)
        if (viewSwitcher.currentView.tag == null) {
            getPositiveButton().setText(R.string.OK)
            getNegativeButton().setText(R.string.LATER)
        }

        // Equal tags mean the same kind of rating was given again, so no view is added.
        if (viewSwitcher.currentView.tag != replacementView.tag) {
            viewSwitcher.addView(replacementView)
            viewSwitcher.showNext()
        }

        // Dropping the old view keeps the switcher at one child. The next addView then stays
        // within the two children a ViewSwitcher allows, and the removed view can be re-added
        // later.
        if (viewSwitcher.childCount > 1) {
            viewSwitcher.removeViewAt(0)
        }
    }

    private fun setNegativeButtonClickListener() {
        getNegativeButton().setClickable(true)
        getNegativeButton().setOnClickListener {
            AppReviewRequestManager.get().logPromptDismissed(findViewById<RatingBar>(R.id.stars).rating)
            finish()
        }
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, AppReviewDialog::class.java)
            // A context that is not an Activity can only start an activity with NEW_TASK set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

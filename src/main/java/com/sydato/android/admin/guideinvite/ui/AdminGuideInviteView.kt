/*
 * Builds and runs an admin form for inviting someone to a guide by email, with an optional custom
 * intro and contact email, plus a set of groups shown as chips. The view holds no form logic: each
 * text change, switch toggle and button press passes the current field values to
 * AdminGuideInvitePresenter, which calls back through the View methods to set errors, visibility,
 * chips, the overlay and snackbar messages. Groups are picked in AdminGroupSelectActivity, started
 * with request code 405. The nested ActivityObserver, registered with the host activity in
 * onFinishInflate, receives that result and also saves and restores the group list.
 * onCreate(guideId) must run before the assign row is tapped, and the host context must be an
 * ObservableActivity that is also an Activity.
 */
package com.sydato.android.admin.guideinvite.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.sydato.android.R
import com.sydato.android.admin.guideinvite.activity.AdminGroupSelectActivity
import com.sydato.android.admin.guideinvite.model.AdminInviteGroup
import com.sydato.android.admin.guideinvite.presenter.AdminGuideInvitePresenter
import com.sydato.android.admin.guideinvite.util.GuideInviteApi
import com.sydato.android.admin.guideinvite.util.GuideInviteError
import com.sydato.module_common.ActivityDelegate
import com.sydato.module_common.activity.ObservableActivity
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.ComponentButton
import com.sydato.ui.component.ComponentProgressIndeterminateOverlay
import com.sydato.ui.component.SlidingSnackbar
import com.sydato.util.KeyboardUtil

/**
 * Implements both the presenter's View callbacks and TextWatcher, so one instance serves as the
 * text listener for all three inputs.
 */
class AdminGuideInviteView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs), AdminGuideInvitePresenter.View, TextWatcher {

    companion object {
        /**
         * Bundle key under which ActivityObserver saves the selected groups and later reads them
         * back.
         */
        const val SELECTED_LIST_NAME = "selectedList"
    }

    /**
     * -1 means onCreate has not run yet; the assign-row click checks for this value.
     */
    private var guideId: Int = -1

    private var userEmail = ""
    private var customIntro = ""
    private var contactEmail = ""
    private var customizeIsEnabled = false

    /**
     * Built at construction with a Retrofit GuideInviteApi and this view as the callback target;
     * ActivityObserver receives the same instance.
     */
    val presenter: AdminGuideInvitePresenter = AdminGuideInvitePresenter(
            RetrofitProvider.newBuilderApi(GuideInviteApi::class.java),
            this
    )

    /**
     * These getters read the widgets on each call rather than caching, so every validation pass
     * sees the current text and switch state.
     */
    private fun getContactEmail(): String {
        return findViewById<TextInputEditText>(R.id.contactEmailInput).text.toString()
    }

    private fun getCustomIntro(): String {
        return findViewById<TextInputEditText>(R.id.customIntroInput).text.toString()
    }

    private fun getCustomizeIsEnabled(): Boolean {
        return findViewById<SwitchCompat>(R.id.customizeSwitch).isChecked
    }

    private fun getUserEmail(): String {
        return findViewById<TextInputEditText>(R.id.emailInput).text.toString()
    }

    /**
     * Inflates a chip from XML for the given group; closing it removes the group.
     */
    override fun addChip(group: AdminInviteGroup) {
        // Inflated with no parent, so the chip gets its layout params from ChipGroup.addView
        // below.
        val chip = LayoutInflater.from(context).inflate(R.layout.chip, null, false) as Chip

        chip.text = group.name
        chip.isCloseIconVisible = true
        // Removes the chip from the UI first, then tells the presenter to drop the group, so the
        // chip list and the presenter's list stay in step.
        chip.setOnCloseIconClickListener {
            findViewById<ChipGroup>(R.id.chipGroup).removeView(chip)
            presenter.removeGroup(group)
        }
        findViewById<ChipGroup>(R.id.chipGroup).addView(chip)
    }

    /**
     * Only onTextChanged does work; this method and beforeTextChanged are empty to satisfy
     * TextWatcher.
     */
    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun dismissKeyboard() {
        // The cast assumes the view's context is the hosting Activity itself.
        KeyboardUtil.hideKeyboard(context as Activity)
    }

    override fun hideProgressOverlay() {
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.loadingOverlay).hide()
    }

    /**
     * Wiring happens here because findViewById can only find the children once inflation has
     * finished.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        (context as ObservableActivity).activityObservable.register(ActivityObserver(presenter))

        findViewById<RelativeLayout>(R.id.assignRow).setOnClickListener {
            // Refuses to open group selection without a guide, because the intent needs a real
            // guideId.
            if (guideId == -1) {
                throw Exception("guideId must be set for AdminGuideInviteView")
            }
            // Passes the current group list to the selection screen. Request code 405 must match
            // the check in ActivityObserver.onActivityResult.
            val intent = AdminGroupSelectActivity.getIntent(
                    context,
                    guideId,
                    presenter.getGroupList()
            )
            (context as Activity).startActivityForResult(
                    intent,
                    405
            )
        }

        // Tapping anywhere on the row flips the switch, which fires the checked-change listener
        // below, so row taps and direct switch taps take the same path.
        findViewById<RelativeLayout>(R.id.customizeRow).setOnClickListener {

            //customize label
            findViewById<SwitchCompat>(R.id.customizeSwitch).isChecked = !findViewById<SwitchCompat>(R.id.customizeSwitch).isChecked
        }

        // Order on toggle: the keyboard decision (using which customize input has focus), then the
        // container's visibility, then revalidation with the new switch state.
        findViewById<SwitchCompat>(R.id.customizeSwitch).setOnCheckedChangeListener { _, state ->
            presenter.keyboardCheckOnTransition(
                findViewById<TextInputEditText>(R.id.customIntroInput).hasFocus(),
                findViewById<TextInputEditText>(R.id.contactEmailInput).hasFocus(),
                state
            )
            // Reads isChecked again instead of using state; inside this listener both hold the
            // same value.
            presenter.setCustomizeState(findViewById<SwitchCompat>(R.id.customizeSwitch).isChecked)
            presenter.formIsValidImplicit(
                    getUserEmail(),
                    getCustomIntro(),
                    getContactEmail(),
                    getCustomizeIsEnabled()
            )
        }

        // Sends the raw values; the presenter decides whether to send the invite or flag field
        // errors.
        findViewById<ComponentButton>(R.id.sendButton).setOnClickListener {
            presenter.sendEmailOrSetErrors(
                    getUserEmail(),
                    getCustomIntro(),
                    getContactEmail(),
                    getCustomizeIsEnabled()
            )
        }

        // Clearing the text also fires the shared TextWatcher, so the form is revalidated as well
        // as the erase icon updated.
        findViewById<ImageView>(R.id.eraseInput).setOnClickListener {
            findViewById<TextInputEditText>(R.id.emailInput).text?.clear()
            presenter.setEraseInputVisibility(getUserEmail())
        }

        // One watcher on all three inputs means any edit in any field runs onTextChanged.
        findViewById<TextInputEditText>(R.id.emailInput).addTextChangedListener(this)
        findViewById<TextInputEditText>(R.id.customIntroInput).addTextChangedListener(this)
        findViewById<TextInputEditText>(R.id.contactEmailInput).addTextChangedListener(this)

        // The counter only shows length against MAX_INTRO_LENGTH; it does not stop typing past it,
        // so any length check is left to the presenter.
        findViewById<TextInputLayout>(R.id.customIntroLayout).apply {
            counterMaxLength = AdminGuideInvitePresenter.MAX_INTRO_LENGTH
            isCounterEnabled = true
        }

        // Initial pass so validity and the erase icon match whatever text is present before the
        // first edit; the customize container then starts hidden whatever the switch shows.
        presenter.formIsValidImplicit(
                getUserEmail(),
                getCustomIntro(),
                getContactEmail(),
                getCustomizeIsEnabled()
        )
        presenter.setEraseInputVisibility(getUserEmail())
        presenter.setCustomizeState(false)
    }

    /**
     * Stored in both places: the presenter gets it for its own work, and the local copy guards the
     * assign row and builds the selection intent.
     */
    fun onCreate(guideId: Int) {
        presenter.setGuideId(guideId)
        this.guideId = guideId
    }

    /**
     * Shared listener for all three inputs: revalidates the form on every change.
     */
    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        // Revalidates from all four values rather than from s, because s alone does not say which
        // of the three fields changed.
        presenter.formIsValidImplicit(
                getUserEmail(),
                getCustomIntro(),
                getContactEmail(),
                getCustomizeIsEnabled()
        )
        presenter.setEraseInputVisibility(getUserEmail())
    }

    override fun resetChips() {
        // Removes only the chip views; the presenter's group list is not touched here.
        findViewById<ChipGroup>(R.id.chipGroup).removeAllViews()
    }

    /**
     * Clears the fields, chips and error states but leaves the switch as it is; clearing each
     * field also fires onTextChanged.
     */
    override fun resetView() {
        findViewById<TextInputEditText>(R.id.emailInput).text?.clear()
        findViewById<TextInputEditText>(R.id.customIntroInput).text?.clear()
        findViewById<TextInputEditText>(R.id.contactEmailInput).text?.clear()
        resetChips()
        setUserEmailErrorState(false)
        setContactEmailErrorState(false)
        setCustomIntroErrorState(false)
    }

    override fun scrollToCustomizeContainer() {
        // Posting with a 400 ms delay gives layout time to place customizeContainer, so its top is
        // the visible position; focus moves to the intro input after scrolling.
        findViewById<ScrollView>(R.id.scrollView).postDelayed({
            findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(
                    0,
                    findViewById<LinearLayout>(R.id.customizeContainer).top
            )
            findViewById<TextInputEditText>(R.id.customIntroInput).requestFocus()
        }, 400)
    }

    /**
     * true means groups exist: the placeholder subtitle hides and the chip scroller shows. Each
     * caret pair swaps so exactly one caret is visible.
     */
    override fun setChipGroupVisibility(state: Boolean) {
        if (state) {
            findViewById<TextView>(R.id.groupsSub).visibility = View.GONE
            findViewById<HorizontalScrollView>(R.id.groupsScrollView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.caretWithGroups).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.caretNoGroups).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.groupsSub).visibility = View.VISIBLE
            findViewById<HorizontalScrollView>(R.id.groupsScrollView).visibility = View.GONE
            findViewById<ImageView>(R.id.caretWithGroups).visibility = View.GONE
            findViewById<ImageView>(R.id.caretNoGroups).visibility = View.VISIBLE
        }
    }

    /**
     * The message is set before the error is enabled; false only disables the error display.
     */
    override fun setContactEmailErrorState(state: Boolean) {
        if (state) {
            findViewById<TextInputLayout>(R.id.contactEmailLayout)
                    .error = resources.getString(R.string.ADMIN_INVITE_INVALID_EMAIL_ERROR)
            findViewById<TextInputLayout>(R.id.contactEmailLayout).isErrorEnabled = true
        } else {
            findViewById<TextInputLayout>(R.id.contactEmailLayout).isErrorEnabled = false
        }
    }

    override fun setCustomIntroErrorState(state: Boolean) {
        if (state) {
            findViewById<TextInputLayout>(R.id.customIntroLayout)
                    .error = resources.getString(R.string.ADMIN_INVITE_CUSTOM_INPUT_ERROR)
            findViewById<TextInputLayout>(R.id.customIntroLayout).isErrorEnabled = true
        } else {
            findViewById<TextInputLayout>(R.id.customIntroLayout).isErrorEnabled = false
        }
    }

    override fun setCustomizeState(state: Boolean) {
        findViewById<LinearLayout>(R.id.customizeContainer).visibility = if (state) VISIBLE else GONE
    }

    override fun setEraseInputState(state: Boolean) {
        findViewById<ImageView>(R.id.eraseInput).visibility = if (state) VISIBLE else GONE
    }

    override fun setUserEmailErrorState(state: Boolean) {
        if (state) {
            findViewById<TextInputLayout>(R.id.userEmailLayout)
                    .error = resources.getString(R.string.ADMIN_INVITE_INVALID_EMAIL_ERROR)
            findViewById<TextInputLayout>(R.id.userEmailLayout).isErrorEnabled = true
        } else {
            findViewById<TextInputLayout>(R.id.userEmailLayout).isErrorEnabled = false
        }
    }

    /**
     * Three known errors get their own messages; null or any other value falls through to the
     * generic message.
     */
    override fun showError(e: GuideInviteError?) {
        when (e) {
            GuideInviteError.INVALID_EMAIL -> findViewById<SlidingSnackbar>(R.id.snackbar)
                    .showText(R.string.ADMIN_INVITE_ERROR_INVALID_EMAIL)
            GuideInviteError.REVOKED_ACCESS -> findViewById<SlidingSnackbar>(R.id.snackbar)
                    .showText(R.string.ADMIN_INVITE_ERROR_REVOKED_ACCESS)
            GuideInviteError.GROUP_DOES_NOT_EXIST -> findViewById<SlidingSnackbar>(R.id.snackbar)
                    .showText(R.string.ADMIN_INVITE_ERROR_GROUP_DOES_NOT_EXIST)
            else -> showUnknownError()
        }
    }

    override fun showProgressOverlay() {
        findViewById<ComponentProgressIndeterminateOverlay>(R.id.loadingOverlay).show()
    }

    override fun showSuccessMessage() {
        findViewById<SlidingSnackbar>(R.id.snackbar).showText(R.string.ADMIN_INVITE_SUCCESS)
    }

    override fun showUnknownError() {
        // Passes a resolved string, while the other calls pass a resource id; showText is used
        // both ways here.
        findViewById<SlidingSnackbar>(R.id.snackbar).showText(
                resources.getString(R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN)
        )
    }

    ////////////
    //  Utils //
    ////////////

    class ActivityObserver(private val presenter: AdminGuideInvitePresenter)
        : ActivityDelegate.Observer() {

        /**
         * Returns true only for code 405 with RESULT_OK and non-null data. On OK with null data,
         * presenter.onActivityResult() still runs but false is returned.
         */
        override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ): Boolean {
            if (requestCode == 405
                    && resultCode == Activity.RESULT_OK) {
                presenter.onActivityResult()
                if (data != null) {
                    // A missing extra gives null, which toAdminInviteGroupList turns into an empty
                    // list, so loadGroups then receives no groups.
                    val parcelableList = data.getParcelableArrayExtra(
                            AdminGroupSelectActivity.SELECTED_GROUPS
                    )
                    presenter.loadGroups(toAdminInviteGroupList(parcelableList))
                    return true
                }
            }
            return false
        }

        /**
         * Restores only when saved state exists, which is the case after recreation. A bundle
         * without the key also yields an empty list.
         */
        override fun onPostCreate(savedInstanceState: Bundle?) {
            if (savedInstanceState != null) {
                presenter.loadGroups(
                        toAdminInviteGroupList(
                                savedInstanceState.getParcelableArray(SELECTED_LIST_NAME)
                        )
                )
            }
        }

        /**
         * Stores the presenter's groups as a Parcelable array; toTypedArray keeps AdminInviteGroup
         * as the element type, which putParcelableArray accepts only because the groups are
         * Parcelable.
         */
        override fun onSaveInstanceState(outState: Bundle) {
            outState.putParcelableArray(
                    SELECTED_LIST_NAME,
                    presenter.getGroupList().toTypedArray()
            )
        }

        ////////////////
        //  Internals //
        ////////////////

        private fun toAdminInviteGroupList(parcelables: Array<Parcelable>?): List<AdminInviteGroup> {
            // Keeps only AdminInviteGroup entries and drops anything else. For example, [groupA,
            // other, groupB] becomes [groupA, groupB], and a null array gives [].
            val groups: MutableList<AdminInviteGroup> = mutableListOf()
            parcelables?.forEach {
                if (it is AdminInviteGroup) {
                    groups.add(it)
                }
            }
            return groups
        }

    }

}

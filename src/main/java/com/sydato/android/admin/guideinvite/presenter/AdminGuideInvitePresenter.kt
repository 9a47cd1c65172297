/*
 * Backs the invite form of one guide. setGuideId must be called before a send, and groups holds
 * the picker's selection, which shows as chips. Two validators apply the same rules.
 * formIsValidImplicit runs while the user types and only clears error marks. sendEmailOrSetErrors
 * sets every mark and stops on any invalid field; otherwise it posts the invite, and on success it
 * clears the groups and resets the form.
 */
package com.sydato.android.admin.guideinvite.presenter

import android.util.Patterns
import com.sydato.android.admin.guideinvite.model.AdminInviteGroup
import com.sydato.android.admin.guideinvite.util.GuideInviteApi
import com.sydato.android.admin.guideinvite.util.GuideInviteError
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Invites someone to a guide: checks the email, the optional custom intro (at most 1024
 * characters) and contact email, sends the invite with the chosen groups, and resets the form once
 * it is sent.
 */
class AdminGuideInvitePresenter(private val api: GuideInviteApi, private val view: View) {

    interface View {
        fun addChip(group: AdminInviteGroup)
        fun dismissKeyboard()
        fun hideProgressOverlay()
        fun resetChips()
        fun resetView()
        fun scrollToCustomizeContainer()
        fun setChipGroupVisibility(state: Boolean)
        fun setContactEmailErrorState(state: Boolean)
        fun setCustomIntroErrorState(state: Boolean)
        fun setCustomizeState(state: Boolean)
        fun setEraseInputState(state: Boolean)
        fun setUserEmailErrorState(state: Boolean)
        fun showError(e: GuideInviteError?)
        fun showProgressOverlay()
        fun showSuccessMessage()
        fun showUnknownError()
    }

    /**
     * Stays -1 until setGuideId is called; a send made before that goes to the path with -1 as the
     * guide id.
     */
    private var guideId = -1
    private val groups = mutableListOf<AdminInviteGroup>()

    fun setGuideId(guideId: Int) {
        this.guideId = guideId
    }

    fun getGroupList(): List<AdminInviteGroup> = groups.toList()

    /** A new selection is coming from the group picker: the old chips go. */
    fun onActivityResult() {
        // Leaves no groups and no chips and hides the chip row; loadGroups fills them all again.
        groups.clear()
        view.resetChips()
        view.setChipGroupVisibility(false)
    }

    fun loadGroups(selected: List<AdminInviteGroup>) {
        groups.clear()
        view.resetChips()
        groups.addAll(selected)
        groups.forEach { view.addChip(it) }
        view.setChipGroupVisibility(groups.isNotEmpty())
    }

    fun removeGroup(group: AdminInviteGroup) {
        groups.remove(group)
        // The chip row hides once the last group is removed.
        view.setChipGroupVisibility(groups.isNotEmpty())
    }

    fun setCustomizeState(enabled: Boolean) {
        view.setCustomizeState(enabled)
    }

    /** Opening the customize fields scrolls to them; closing them while typing in one hides the keyboard. */
    fun keyboardCheckOnTransition(introHasFocus: Boolean, contactHasFocus: Boolean, enabled: Boolean) {
        // Opening takes priority: when enabled, the keyboard is left as it is even if a field has
        // focus.
        if (enabled) {
            view.scrollToCustomizeContainer()
        } else if (introHasFocus || contactHasFocus) {
            view.dismissKeyboard()
        }
    }

    fun setEraseInputVisibility(email: String) {
        view.setEraseInputState(email.isNotEmpty())
    }

    /** While typing, errors that have been mended go away; new ones show only on send. */
    fun formIsValidImplicit(email: String, intro: String, contactEmail: String, customize: Boolean): Boolean {
        val emailValid = isEmail(email)
        // The intro and contact count as valid whenever customize is off, so their contents are
        // ignored then; e.g. a 2000-character intro fails only with customize on.
        val introValid = !customize || intro.length <= MAX_INTRO_LENGTH
        // An empty contact email is allowed; only a non-empty one must look like an email.
        val contactValid = !customize || contactEmail.isEmpty() || isEmail(contactEmail)
        // This only clears marks, so an error shown by a send stays until that field becomes
        // valid.
        if (emailValid) view.setUserEmailErrorState(false)
        if (introValid) view.setCustomIntroErrorState(false)
        if (contactValid) view.setContactEmailErrorState(false)
        return emailValid && introValid && contactValid
    }

    fun sendEmailOrSetErrors(email: String, intro: String, contactEmail: String, customize: Boolean) {
        val emailValid = isEmail(email)
        val introValid = !customize || intro.length <= MAX_INTRO_LENGTH
        val contactValid = !customize || contactEmail.isEmpty() || isEmail(contactEmail)
        view.setUserEmailErrorState(!emailValid)
        view.setCustomIntroErrorState(!introValid)
        view.setContactEmailErrorState(!contactValid)
        if (!emailValid || !introValid || !contactValid) {
            return
        }
        view.dismissKeyboard()
        view.showProgressOverlay()
        // The email and contact are trimmed, the intro is sent as typed, and empty or uncustomized
        // fields go as null.
        val invite = GuideInviteApi.GuideInvite(
            email.trim(),
            groups.map { it.id },
            if (customize && intro.isNotEmpty()) intro else null,
            if (customize && contactEmail.isNotEmpty()) contactEmail.trim() else null
        )
        api.sendInvite(guideId, invite).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view.hideProgressOverlay()
                // On success the groups are dropped, so the next invite starts with none.
                if (response.isSuccessful) {
                    groups.clear()
                    view.resetView()
                    view.setChipGroupVisibility(false)
                    view.showSuccessMessage()
                } else {
                    // An unreadable body or an unknown code reaches showError as null.
                    view.showError(GuideInviteError.fromBody(response.errorBody()?.string()))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view.hideProgressOverlay()
                view.showUnknownError()
            }
        })
    }

    /**
     * Surrounding spaces are ignored, matching the trim applied when the invite is built.
     */
    private fun isEmail(text: String) = Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()

    companion object {
        const val MAX_INTRO_LENGTH = 1024
    }
}

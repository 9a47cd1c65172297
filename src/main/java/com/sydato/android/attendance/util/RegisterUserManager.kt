package com.sydato.android.attendance.util

import com.sydato.persistence.guideset.guide.Guide
import com.sydato.persistence.util.GlobalsUtil

/**
 * The signed-in user's attendee record in the open guide: its attendee id (-1 while the user is
 * no attendee of it) and account id.
 */
class RegisterUserManager private constructor() {

    var attendeeId: Long = -1L
    var accountId: Long? = -1L

    /** A signed-in user who is not yet an attendee of the guide is to be registered. */
    fun shouldRegisterUser(guide: Guide?): Boolean {
        return guide != null && GlobalsUtil.CURRENT_USER != null && attendeeId == -1L
    }

    companion object {
        private val instance = RegisterUserManager()

        @JvmStatic
        fun get(): RegisterUserManager = instance
    }
}

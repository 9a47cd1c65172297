/*
 * Each method starts one asynchronous Retrofit call and maps its outcome to exactly one listener
 * callback; nothing is returned. The guideId and spaceUid fixed at construction go into the
 * requests. verifyUser reads and fills the shared GuideAccessManager, so a user once granted
 * access skips the server for the rest of the run. onUserOnWhitelist hands back the checked
 * address, which sendMagicLinkEmail takes.
 */
package com.sydato.android.attendance.ui

import com.sydato.android.attendance.util.AttendanceApi
import com.sydato.android.attendance.util.GuideAccessManager
import com.sydato.models.User
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

/**
 * Asks the server about an invite-only guide: whether the signed-in user may open it, whether an
 * address is invited, and to mail a magic link to an invited address. Each answer goes to the
 * listener.
 */
class InviteViewInteractor(
        private val api: AttendanceApi,
        private val listener: Listener,
        private val guideAccessManager: GuideAccessManager,
        private val spaceUid: String,
        val guideId: Int) {

    /**
     * Two shortcuts avoid the network: no user means not verified, and a cached grant means
     * verified.
     */
    fun verifyUser(user: User?) {
        if (user == null) {
            listener.onUserNotVerified()
            return
        }
        if (guideAccessManager.hasAccess(user.id, guideId)) {
            listener.onUserVerified()
            return
        }
        api.verifyGuideAccess(guideId).enqueue(object : Callback<AttendanceApi.AccessResponse> {
            override fun onResponse(call: Call<AttendanceApi.AccessResponse>, response: Response<AttendanceApi.AccessResponse>) {
                val body = response.body()
                when {
                    // Only a body with hasAccess true is cached. A 2xx without a body or with
                    // false, or a 401, means not verified. Any other status, such as 403 or 500,
                    // or a network failure, is a verification error.
                    response.isSuccessful && body != null && body.hasAccess -> {
                        guideAccessManager.setAccess(user.id, guideId)
                        listener.onUserVerified()
                    }
                    response.isSuccessful || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED -> listener.onUserNotVerified()
                    else -> listener.onUserVerificationError()
                }
            }

            override fun onFailure(call: Call<AttendanceApi.AccessResponse>, t: Throwable) {
                listener.onUserVerificationError()
            }
        })
    }

    fun verifyEmailAddress(email: String) {
        api.checkWhitelist(guideId, AttendanceApi.EmailRequest(email)).enqueue(object : Callback<AttendanceApi.AccessResponse> {
            override fun onResponse(call: Call<AttendanceApi.AccessResponse>, response: Response<AttendanceApi.AccessResponse>) {
                val body = response.body()
                when {
                    // A 2xx without a body matches neither branch and falls to the unknown error,
                    // as does any status other than 400.
                    response.isSuccessful && body != null ->
                        if (body.hasAccess) listener.onUserOnWhitelist(email) else listener.onUserNotOnWhitelist()
                    response.code() == HttpURLConnection.HTTP_BAD_REQUEST -> listener.onUserWhitelistBadData()
                    else -> listener.onUserWhitelistUnknownError()
                }
            }

            override fun onFailure(call: Call<AttendanceApi.AccessResponse>, t: Throwable) {
                listener.onUserWhitelistUnknownError()
            }
        })
    }

    /**
     * isResend is not sent to the server; it only travels back unchanged in onSendInviteSuccess.
     */
    fun sendMagicLinkEmail(email: String, appId: Int, isResend: Boolean) {
        api.sendMagicLink(AttendanceApi.MagicLinkRequest(email, guideId, spaceUid, appId)).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                when {
                    // Any 2xx counts as sent; the response body is never read.
                    response.isSuccessful -> listener.onSendInviteSuccess(email, guideId, spaceUid, isResend)
                    response.code() == HttpURLConnection.HTTP_BAD_REQUEST -> listener.onSendInviteBadData()
                    else -> listener.onSendInviteUnknownFailure()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener.onSendInviteUnknownFailure()
            }
        })
    }

    interface Listener {
        fun onSendInviteBadData()
        fun onSendInviteSuccess(email: String, guideId: Int, spaceUid: String, isResend: Boolean)
        fun onSendInviteUnknownFailure()
        fun onUserNotOnWhitelist()
        fun onUserNotVerified()
        fun onUserOnWhitelist(email: String)
        fun onUserVerificationError()
        fun onUserVerified()
        fun onUserWhitelistBadData()
        fun onUserWhitelistUnknownError()
    }
}

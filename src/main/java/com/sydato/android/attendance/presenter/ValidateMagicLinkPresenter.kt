/*
 * Each validateToken call sends one token to the server and reports exactly one outcome to the
 * listener. The outcome is the signed-in user's data, a refused token naming its guide and space,
 * or an unknown failure. The result arrives asynchronously through Retrofit's callback.
 */
package com.sydato.android.attendance.presenter

import com.google.gson.Gson
import com.sydato.android.attendance.model.ValidateMagicLinkTokenResponse
import com.sydato.android.attendance.util.AttendanceApi
import java.net.HttpURLConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Asks the server whether a magic link's token is good, and tells the screen. */
class ValidateMagicLinkPresenter(private val api: AttendanceApi, private val listener: Listener) {

    interface Listener {
        fun onTokenFailureUnknown()
        fun onTokenInvalid(guideId: Int, spaceUid: String)
        fun onTokenValid(userData: ValidateMagicLinkTokenResponse)
    }

    fun validateToken(token: String) {
        api.validateMagicLinkToken(AttendanceApi.TokenRequest(token)).enqueue(object : Callback<ValidateMagicLinkTokenResponse> {
            override fun onResponse(call: Call<ValidateMagicLinkTokenResponse>, response: Response<ValidateMagicLinkTokenResponse>) {
                val body = response.body()
                // A success without a body falls through to the failure checks and ends as an
                // unknown failure.
                if (response.isSuccessful && body != null) {
                    listener.onTokenValid(body)
                    return
                }
                // Only a 400 is read as an InvalidToken, and malformed JSON makes Gson throw a
                // RuntimeException, which counts as unknown. Example: a 400 with spaceUid "s1" and
                // guideId 7 gives onTokenInvalid(7, "s1"). A 400 without spaceUid, or a 500, gives
                // onTokenFailureUnknown.
                val invalid = if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                    try {
                        Gson().fromJson(response.errorBody()?.charStream(), AttendanceApi.InvalidToken::class.java)
                    } catch (e: RuntimeException) {
                        null
                    }
                } else null
                if (invalid?.spaceUid != null) {
                    listener.onTokenInvalid(invalid.guideId, invalid.spaceUid)
                } else {
                    listener.onTokenFailureUnknown()
                }
            }

            override fun onFailure(call: Call<ValidateMagicLinkTokenResponse>, t: Throwable) {
                listener.onTokenFailureUnknown()
            }
        })
    }
}

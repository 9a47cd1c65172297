/*
 * Started through makeIntentInvite, which puts the user and token in the intent. On tap, the
 * password length is checked locally, then set-password is posted with the token. Only a
 * successful response signs the user in through AppStateUtil and finishes with RESULT_OK. A
 * failure re-enables the button and shows a snackbar, so the user can try again.
 */
package com.sydato.android.registration.create_user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.google.android.material.snackbar.Snackbar
import com.sydato.android.R
import com.sydato.android.util.AppStateUtil
import com.sydato.models.User
import com.sydato.module_common.activity.GuidebookActivity
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.ui.component.ComponentButton
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Completes an account that was made for the user (by an invitation): they choose their password,
 * and are then signed in with the token they came with. Ends with RESULT_OK once signed in.
 */
class CompleteCreateUserActivity : GuidebookActivity() {

    interface Api {
        class PasswordRequest(val password: String)

        /**
         * The token goes in as an explicit header, since the user is signed in only after this
         * call succeeds.
         */
        @POST("/api/account/set-password/")
        fun setPassword(@Header("Authorization") authorization: String, @Body request: PasswordRequest): Call<ResponseBody>
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_create_user)
        // Both casts throw if an extra is missing, so this screen must be started with the intent
        // from makeIntentInvite.
        val user = intent.getSerializableExtra(USER_KEY) as User
        val jwt = intent.getStringExtra(JWT_KEY)!!
        val button = findViewById<ComponentButton>(R.id.completeAccount)
        button.setOnClickListener {
            val password = findViewById<EditText>(R.id.password).text.toString()
            // Example: seven characters are refused before any request, and eight are sent.
            if (password.length < MIN_PASSWORD_LENGTH) {
                Snackbar.make(button, R.string.PASSWORD_TOO_SHORT, Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Blocks a second submission while the request runs. Only onError turns it back on.
            button.isEnabled = false
            // The header uses the "JWT " scheme followed by the token from the intent.
            RetrofitProvider.newBuilderApi(Api::class.java).setPassword("JWT $jwt", Api.PasswordRequest(password))
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.isSuccessful) {
                            // Signs in with the intent's token and user. The response body is not
                            // read.
                            AppStateUtil.onUserSignedIn(jwt, user, this@CompleteCreateUserActivity)
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else {
                            onError()
                        }
                    }

                    // Network failures and non-2xx responses show the same message.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) = onError()

                    private fun onError() {
                        button.isEnabled = true
                        Snackbar.make(button, R.string.AN_UNKNOWN_ERROR_OCCURED_PLEASE_TRY_AGAIN, Snackbar.LENGTH_SHORT).show()
                    }
                })
        }
    }

    companion object {
        private const val USER_KEY = "user"
        private const val JWT_KEY = "jwt"
        private const val MIN_PASSWORD_LENGTH = 8

        @JvmStatic
        fun makeIntentInvite(context: Context, user: User, jwt: String): Intent =
            Intent(context, CompleteCreateUserActivity::class.java).putExtra(USER_KEY, user).putExtra(JWT_KEY, jwt)
    }
}

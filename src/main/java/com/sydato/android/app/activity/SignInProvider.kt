package com.sydato.android.app.activity

/** A screen that says what signing in brings there. */
interface SignInProvider {
    val signInText: String
}

package com.sydato.android.session_verification.models

/** The server's answer to a removed check-in: the record that was removed. */
data class UnverifyResponse(val id: Int)

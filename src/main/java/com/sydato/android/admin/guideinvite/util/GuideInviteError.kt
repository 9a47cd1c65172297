/*
 * Maps the JSON error body of a refused invite to one of three known codes.
 */
package com.sydato.android.admin.guideinvite.util

import org.json.JSONObject

/** Why the backend refused an invite, by the code in its error body ({"error": "..."}). */
enum class GuideInviteError(val code: String) {
    INVALID_EMAIL("invalid_email"),
    REVOKED_ACCESS("revoked_access"),
    GROUP_DOES_NOT_EXIST("group_does_not_exist");

    companion object {
        /** The error named in the body, or null when it names none of these. */
        @JvmStatic
        fun fromBody(body: String?): GuideInviteError? {
            val code = try {
                // A null body returns null at once; a body that isn't a JSON object throws and
                // also gives null, and a missing error key matches no code.
                JSONObject(body ?: return null).optString("error")
            } catch (e: Exception) {
                return null
            }
            return values().firstOrNull { it.code == code }
        }
    }
}

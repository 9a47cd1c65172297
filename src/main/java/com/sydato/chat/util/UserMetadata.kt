/*
 * Reads a member's first name, last name and avatar from their attributes JSON.
 */
package com.sydato.chat.util

import org.json.JSONObject

/** A chat member's name and avatar, from the member's attributes. */
class UserMetadata(attributes: JSONObject) {

    val firstName: String? = attributes.stringOrNull("first_name")
    val lastName: String? = attributes.stringOrNull("last_name")
    val avatar: String? = attributes.stringOrNull("avatar")

    /**
     * isNull is true both for a missing key and for JSON null, so either gives null here.
     */
    private fun JSONObject.stringOrNull(key: String): String? = if (isNull(key)) null else optString(key)
}

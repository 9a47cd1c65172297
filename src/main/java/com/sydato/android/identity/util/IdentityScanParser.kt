/*
 * Holds no state, so one instance can parse any number of codes, and only the prefix check throws.
 */
package com.sydato.android.identity.util

import com.sydato.models.scanning.IdentityScanResult

/**
 * Reads an attendee badge code, `gbid:<attendeeId>:<token>`. Text of another kind throws
 * [ParseException]; a badge code that can't be read gives null.
 */
class IdentityScanParser {

    class ParseException(text: String) : Exception("Not an identity code: $text")

    @Throws(ParseException::class)
    fun parse(text: String): IdentityScanResult? {
        if (!text.startsWith(PREFIX)) {
            throw ParseException(text)
        }
        /**
         * For example, "gbid:42:abc" splits into 42 and abc and gives attendee 42. "gbid:42" has
         * one part and "gbid:x:abc" has no number, so both give null, as does a code with a third
         * colon-separated part.
         */
        val parts = text.removePrefix(PREFIX).split(":")
        val attendeeId = parts[0].toLongOrNull()
        if (parts.size != 2 || attendeeId == null || parts[1].isEmpty()) {
            return null
        }
        /**
         * The whole scanned text, prefix included, goes into the result along with the id.
         */
        return IdentityScanResult(attendeeId, text)
    }

    companion object {
        private const val PREFIX = "gbid:"
    }
}

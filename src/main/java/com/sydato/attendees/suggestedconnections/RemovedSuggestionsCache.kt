/*
 * Stores hidden user ids in SharedPreferences as a string set under a key built from the guide's
 * product identifier and the user's id, so each user in each guide has a separate list.
 * removedSuggestions parses the strings back to ints on every read.
 */
package com.sydato.attendees.suggestedconnections

import android.content.Context
import com.sydato.models.User
import com.sydato.persistence.guideset.guide.Guide

/**
 * The suggestions a user has hidden in one guide, kept on the device.
 */
class RemovedSuggestionsCache(context: Context, guide: Guide, user: User) {
    private val preferences = context.getSharedPreferences("RemovedSuggestions", Context.MODE_PRIVATE)
    private val key = "${guide.productIdentifier}_${user.id}"

    /**
     * Ids of the hidden users.
     */
    val removedSuggestions: Set<Int>
        get() = preferences.getStringSet(key, emptySet())!!.map { it.toInt() }.toSet()

    fun addToRemovedSuggestions(user: User) {
        // A new mutable set is built from the parsed ids, so the set returned by getStringSet is
        // never modified in place.
        val removed = removedSuggestions.map { it.toString() }.toMutableSet()
        removed.add(user.id.toString())
        preferences.edit().putStringSet(key, removed).apply()
    }
}

/*
 * Filters the server's suggestions against the hidden ids, then pushes the rest to the View as
 * cards and sets the carousel's visibility. Removing a suggestion records it through the View and
 * renders again. The list field is replaced, never mutated, on each change.
 */
package com.sydato.attendees.suggestedconnections

import com.sydato.models.User

/**
 * Keeps the suggestions the user hasn't hidden and deals them out in cards of [CARD_SIZE].
 */
class SuggestedConnectionPresenter(private val view: View) {

    private var suggestedConnections: List<SuggestedConnection> = emptyList()

    fun init(suggestedConnections: List<SuggestedConnection>?, removedSuggestions: Set<Int>?) {
        // Null suggestions count as an empty list, and null removed ids hide nothing.
        this.suggestedConnections = suggestedConnections.orEmpty().filter {
            removedSuggestions == null || !removedSuggestions.contains(it.user.id)
        }
        show()
    }

    fun removeSuggestedConnection(user: User) {
        // Only a user still in the list is cached and rendered again, so a second removal of the
        // same user does nothing.
        if (suggestedConnections.any { it.user.id == user.id }) {
            view.addRemovedSuggestionToCache(user)
            suggestedConnections = suggestedConnections.filter { it.user.id != user.id }
            show()
        }
    }

    private fun show() {
        // chunked splits the list into cards of CARD_SIZE; for example, 7 suggestions give cards
        // of 3, 3 and 1. An empty list also hides the view.
        view.setSuggestedConnections(suggestedConnections.chunked(CARD_SIZE))
        view.setVisibility(suggestedConnections.isNotEmpty())
    }

    interface View {
        fun addRemovedSuggestionToCache(user: User)
        fun setSuggestedConnections(suggestedConnections: List<List<SuggestedConnection>>)
        fun setVisibility(shouldShowSuggestedConnections: Boolean)
    }

    companion object {
        const val CARD_SIZE = 3
    }
}

package com.sydato.ui.component.filter

/**
 * Something a list can be filtered by, such as an interest or a track. Two items are the same
 * filter when they are of one kind with one id.
 */
abstract class FilterItem {
    abstract val id: Long
    abstract val title: String

    /** #RRGGBB, or null. */
    abstract val colorHexValue: String?

    override fun equals(other: Any?): Boolean = other is FilterItem && other.javaClass == javaClass && other.id == id

    override fun hashCode(): Int = id.hashCode()
}

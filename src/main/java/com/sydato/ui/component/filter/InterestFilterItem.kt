package com.sydato.ui.component.filter

import com.sydato.models.Interest

/** Filters attendees by one of their interests. */
class InterestFilterItem(interest: Interest) : FilterItem() {
    override val id: Long = interest.id
    override val title: String = interest.name ?: ""
    override val colorHexValue: String? = interest.color
}

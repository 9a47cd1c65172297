package com.sydato.android.model

/**
 * Where a personal meeting takes place: one of the guide's locations (with its id) or a name the
 * user typed (no id).
 */
data class Location(val id: Long?, val name: String?, val description: String?)

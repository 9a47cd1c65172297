package com.sydato.android.model

/** A short fact of a guide's details (a title and its text), with the path of its icon in the guide's bundle. */
data class QuickInfoItem(val title: String, val content: String, val icon: String)

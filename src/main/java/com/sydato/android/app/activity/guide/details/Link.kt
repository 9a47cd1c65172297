package com.sydato.android.app.activity.guide.details

/** A link shown in a session's or place's details; a video link plays in the details' header. */
class Link(val videoUrl: String?)

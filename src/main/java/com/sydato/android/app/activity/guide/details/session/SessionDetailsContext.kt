/*
 * Wraps a base context with a guide and a session for views inflated in it; description turns a
 * missing session description into an empty string.
 */
package com.sydato.android.app.activity.guide.details.session

import android.content.Context
import android.content.ContextWrapper
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guideset.guide.Guide

/** The context that a session's details views are inflated in: it carries the guide and the session. */
open class SessionDetailsContext(base: Context, val guide: Guide, val session: GuideEvent) : ContextWrapper(base) {

    val description: String
        get() = session.description ?: ""
}

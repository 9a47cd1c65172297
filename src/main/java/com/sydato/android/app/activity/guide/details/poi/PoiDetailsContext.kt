package com.sydato.android.app.activity.guide.details.poi

import android.content.Context
import android.content.ContextWrapper
import com.sydato.persistence.guideset.guide.Guide

/** A place (a guide's custom list item) as its details show it: who to contact and where to book a meeting. */
class Poi(val contactEmail: String?, val meetingURL: String?)

/** The context that a place's details views are inflated in: it carries the guide, the place's id and the place. */
open class PoiDetailsContext(base: Context, val guide: Guide, val id: Long, val poi: Poi) : ContextWrapper(base)

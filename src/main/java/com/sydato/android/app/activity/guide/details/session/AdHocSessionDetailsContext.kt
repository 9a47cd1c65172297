package com.sydato.android.app.activity.guide.details.session

import android.content.Context
import android.content.ContextWrapper
import com.sydato.persistence.AdHocScheduleItem
import com.sydato.persistence.guideset.guide.Guide

/** The context that a personal meeting's details views are inflated in: it carries the guide and the meeting. */
open class AdHocSessionDetailsContext(base: Context, val guide: Guide, val scheduleItem: AdHocScheduleItem) : ContextWrapper(base)

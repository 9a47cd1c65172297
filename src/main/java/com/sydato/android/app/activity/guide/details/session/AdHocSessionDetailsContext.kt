package com.sydato.android.app.activity.guide.details.session

import com.sydato.module_common.activity.SingleFragmentModuleActivity
import com.sydato.persistence.AdHocScheduleItem

/** A screen that shows a personal meeting: its details views find the guide and the meeting through it. */
abstract class AdHocSessionDetailsContext : SingleFragmentModuleActivity() {

    /** The meeting shown (the edited one after an edit), or null when the screen shows none. */
    abstract var scheduleItem: AdHocScheduleItem?
}

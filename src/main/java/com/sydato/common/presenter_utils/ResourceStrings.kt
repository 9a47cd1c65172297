/*
 * Formats string resources with arguments through a held Resources, so presenters need no Android
 * Context.
 */
package com.sydato.common.presenter_utils

import android.content.res.Resources
import androidx.annotation.StringRes

/** The app's texts, for presenters that hold no Context. */
class ResourceStrings(private val resources: Resources) {

    fun getString(@StringRes id: Int, vararg formatArgs: Any): String = resources.getString(id, *formatArgs)
}

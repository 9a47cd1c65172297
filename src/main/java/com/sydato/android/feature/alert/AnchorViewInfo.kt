/*
 * Immutable; NotificationAlertView sets its top margin to viewTopOffset plus size.
 */
package com.sydato.android.feature.alert

/** Where a [NotificationAlertView] points: at a view's edge, offset from the top, in pixels. */
class AnchorViewInfo(
    val alignment: ALIGNMENT,
    val viewRight: Int,
    val viewTopOffset: Int,
    val margin: Int,
    val size: Int
) {
    enum class ALIGNMENT { END }
}

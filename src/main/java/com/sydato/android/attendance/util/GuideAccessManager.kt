/*
 * One process-wide instance holds (userId, guideId) pairs in memory. Synchronized methods let
 * network callbacks and the UI share it, and no pair is ever removed.
 */
package com.sydato.android.attendance.util

/** Remembers which invite-only guides each user was found to have access to, for this run. */
class GuideAccessManager private constructor() {

    private val granted = mutableSetOf<Pair<Int, Int>>()

    @Synchronized
    fun hasAccess(userId: Int, guideId: Int): Boolean = granted.contains(userId to guideId)

    @Synchronized
    fun setAccess(userId: Int, guideId: Int) {
        granted.add(userId to guideId)
    }

    companion object {
        private val instance = GuideAccessManager()

        @JvmStatic
        fun get(): GuideAccessManager = instance
    }
}

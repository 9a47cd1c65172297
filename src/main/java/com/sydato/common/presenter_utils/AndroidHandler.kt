/*
 * Wraps a main-looper Handler so presenters can schedule and cancel delayed runnables;
 * removeCallbacks cancels only posts of that same runnable instance.
 */
package com.sydato.common.presenter_utils

import android.os.Handler
import android.os.Looper

/** Runs a presenter's delayed work on the main thread. */
class AndroidHandler {

    private val handler = Handler(Looper.getMainLooper())

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    fun removeCallbacks(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}

/*
 * Returns false for every touch without calling the superclass. The text therefore never consumes
 * touches or handles its own clicks, and the event goes back to its parent.
 */
package com.sydato.android.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

/** A text that leaves touches to the row it is on. */
class NonInterceptingTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    override fun onTouchEvent(event: MotionEvent?): Boolean = false
}

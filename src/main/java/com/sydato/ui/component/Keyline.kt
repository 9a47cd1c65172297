package com.sydato.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.sydato.android.R

/** A hairline between rows. */
class Keyline(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    init {
        setBackgroundResource(R.color.keyline)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resources.getDimensionPixelSize(R.dimen.keyline_height))
    }
}

package com.sydato.ui.component.filter

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The count badge of a filter button. */
class FilterTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)

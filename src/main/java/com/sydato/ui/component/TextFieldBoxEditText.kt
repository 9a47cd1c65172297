package com.sydato.ui.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.sydato.android.R

/** The app's text field, drawn in a box. */
class TextFieldBoxEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        setBackgroundResource(R.drawable.bg_search_box)
    }
}

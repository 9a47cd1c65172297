package com.sydato.ui.component

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** A boxed text field. */
class TextFieldBoxEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)

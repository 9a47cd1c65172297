/*
 * Draws the upper-cased first character of a space's or subspace's name on a fixed round
 * background, in white. Both setSpace overloads go through the same formatter.
 */
package com.sydato.android.spaces.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.sydato.android.R
import com.sydato.models.Subspace
import com.sydato.persistence.Space

/** A space's icon: the first letter of its name on a round badge. */
class SpaceIconView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.bg_space_icon)
        setTextColor(Color.WHITE)
    }

    fun setSpace(space: Space) {
        showName(space.name)
    }

    fun setSpace(space: Subspace) {
        showName(space.name)
    }

    private fun showName(name: String?) {
        // A null or empty name gives empty text; for example, "berlin" shows "B".
        text = name?.take(1)?.uppercase() ?: ""
    }
}

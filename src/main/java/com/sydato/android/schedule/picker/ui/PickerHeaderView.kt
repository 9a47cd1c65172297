/*
 * Lays children out vertically with 8dp side padding. When showGradient is on, the background is a
 * LayerDrawable built from pickerBgd: a solid colour over all but the bottom 12dp, and a strip
 * fading from that colour to transparent that fills those last 12dp. Every change of colour, size
 * or the flag runs refreshDrawable and then refreshBackground, so the drawable is rebuilt before
 * it is assigned.
 */
package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.sydato.android.R
import com.sydato.models.ThemeColor
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.themeable.GBLinearLayout
import com.sydato.ui.util.AppThemeUtil
import com.sydato.util.DimensionUtil

class PickerHeaderView(context: Context, attrs: AttributeSet) : GBLinearLayout(context, attrs) {

    private lateinit var gradient: LayerDrawable

    @ColorInt
    private var pickerBgd: Int = AppThemeUtil.getColor(context, R.color.picker_bgd)

    private var showGradient: Boolean = false

    init {
        orientation = VERTICAL
        // height is still 0 here, so the gradient layer's inset is only right after onSizeChanged
        // rebuilds it; gradient must exist before refreshBackground can read it.
        refreshDrawable()
        refreshBackground()

        DimensionUtil.dpToPx(context, 8f).let { padding ->
            setPadding(padding, 0, padding, 0)
        }
    }

    private fun refreshBackground() {
        background = if (showGradient) gradient else null
    }

    private fun refreshDrawable() {
        val gradientTop = pickerBgd
        val gradientBottom = Color.TRANSPARENT
        val cornerRadius = DimensionUtil.dpToPx(context, 12f).toFloat()
        val data = intArrayOf(gradientTop, gradientBottom)
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, data).apply {
            gradientType = GradientDrawable.LINEAR_GRADIENT
        }
        // Solid layer above, fading gradient strip along the bottom edge
        gradient = LayerDrawable(arrayOf<Drawable>(ColorDrawable(data[0]), gradientDrawable)).apply {
            setLayerInset(
                0,
                0, // left
                0, // top
                0, // right
                cornerRadius.toInt() // bottom
            )
            setLayerInset(
                1,
                0, //left
                height - cornerRadius.toInt(), //top
                0, // right
                0 // bottom
            )
        }
    }

    override fun applyTheme(theme: AppTheme) {
        pickerBgd = theme[ThemeColor.PICKER_BGD] as Int
        refreshDrawable()
        refreshBackground()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        refreshDrawable()
        refreshBackground()
    }

    fun setMonthLabel(visible: Boolean, month: String) {
        findViewById<TextView>(R.id.monthLabel).visibility = if (visible) View.VISIBLE else View.GONE
        // The text is set only when visible, so a hidden label keeps whatever text it last had.
        if (visible) {
            findViewById<TextView>(R.id.monthLabel).text = month
        }
    }

    fun showGradient(show: Boolean) {
        showGradient = show
        refreshDrawable()
        refreshBackground()
    }
}

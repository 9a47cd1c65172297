/*
 * Renders a rounded, checkable filter chip for a FilterItem, with a pill background and a check
 * icon and title drawn from colors derived from the item's hex value. bindObject sets the title
 * text, then refreshColors works out the colors and calls updateBackgroundDrawable, which wraps an
 * AnimatedStateListDrawable in a RippleDrawable. setChecked refreshes the drawable state,
 * onCreateDrawableState adds the checked or unchecked entry, and the state list then plays an
 * AnimatedFilterItemDrawable. That drawable animates the fill, the check icon and the title color
 * together. Geometry comes from the view's height, so invalidate and onSizeChanged must run before
 * the corner radius is right.
 */
package com.sydato.ui.component.filter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.AnimatedStateListDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt

import com.sydato.bindableadapter.Bindable
import com.sydato.ui.R
import com.sydato.ui.component.ShapeDrawableWithBorder
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.ColorUtil
import com.sydato.ui.util.ShapeBuilder
import com.sydato.ui.util.brightnessDifferenceWith
import com.sydato.ui.util.darkenBy
import com.sydato.ui.util.lightenBy
import com.sydato.ui.util.lightenOrDarkenBy
import com.sydato.ui.util.mostReadableColor
import com.sydato.ui.util.withAlpha
import com.sydato.util.DimensionUtil

class FilterItemView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), Bindable<FilterItem>, Checkable {

    /**
     * Drives the drawable state and which title color and icon visibility refreshColors applies;
     * setChecked alone only changes the state, and the state list transition does the animating.
     */
    private var checked = false

    // Rects to draw the border and fill
    private val strokeRect = RectF()
    private val fillRect = RectF()

    // Border and fill corner radius
    private var fillCornerRadius = 0f
    private var strokeCornerRadius = 0f

    // Paint used to draw rects
    private val strokeWidth = DimensionUtil.dpToPx(context, 1f).toFloat()
    /**
     * Half the stroke width, so a stroke centred on strokeRect's edges stays inside the view; for
     * a 3px stroke the offset is 1.5px.
     */
    private val strokeOffset = strokeWidth / 2f
    private val strokePaint = Paint()
    private val fillPaint = Paint()

    /**
     * Threshold for brightnessDifferenceWith between the theme background and the item color;
     * below it refreshColors shifts the item color by 0.2.
     */
    private val minimumContrast = .13f

    @ColorInt
    private var filterItemColor = Color.BLACK

    @ColorInt
    private var borderColor = Color.BLACK

    @ColorInt
    private var iconTintColor = Color.BLACK

    @ColorInt
    private var fillColorSelected = Color.BLACK

    @ColorInt
    private var titleColorSelected = Color.BLACK

    @ColorInt
    private var fillColorDefault = Color.BLACK

    @ColorInt
    private var titleColorDefault = Color.BLACK

    init {
        strokePaint.style = Paint.Style.STROKE
        strokePaint.isAntiAlias = true
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = Color.BLACK

        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        fillPaint.color = Color.BLACK

        // Outline follows the rounded fill rect
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(fillRect.toRect(), fillCornerRadius)
            }
        }

        // ViewGroups skip drawing by default, so this turns drawing back on for this view.
        setWillNotDraw(false)
    }

    /**
     * Transition drawable for the checked state list; isSelectedState picks the direction. As an
     * inner class it reads the outer color fields when start() runs, not when it is built.
     */
    inner class AnimatedFilterItemDrawable(shape: Shape, val isSelectedState: Boolean) : ShapeDrawableWithBorder(shape), Animatable, ValueAnimator.AnimatorUpdateListener {
        private var animator: AnimatorSet? =null


        /**
         * Counts as running from start() until the set's end listener clears animator.
         */
        override fun isRunning(): Boolean {
            return animator != null
        }

        override fun onAnimationUpdate(animation: ValueAnimator) {
            paint.color = animation.animatedValue as Int
            invalidate()
        }

        override fun start() {
            var colorAnimation : ValueAnimator
            var alphaAnimation: ValueAnimator
            var textColorAnimation: ValueAnimator

            // Selecting animates the fill from the item color at 15% alpha to the full color, the
            // icon from 0 to 1 and the title from default to selected; deselecting runs the same
            // ranges backwards.
            if (isSelectedState) {
                colorAnimation = ValueAnimator.ofArgb(fillColorDefault, fillColorSelected)
                alphaAnimation = ValueAnimator.ofFloat(0f, 1f)
                textColorAnimation = ValueAnimator.ofArgb(titleColorDefault, titleColorSelected)
            } else {
                colorAnimation = ValueAnimator.ofArgb(fillColorSelected, fillColorDefault)
                alphaAnimation = ValueAnimator.ofFloat(1f, 0f)
                textColorAnimation = ValueAnimator.ofArgb(titleColorSelected, titleColorDefault)
            }

            colorAnimation.addUpdateListener { animator ->
                paint.color = animator.animatedValue as Int
                invalidate()
            }

            // One float drives alpha and both scales, so the check icon fades in while growing
            // from nothing, or shrinks while fading out.
            alphaAnimation.addUpdateListener { animator ->
                findViewById<ImageView>(R.id.filterSelected).alpha = animator.animatedValue as Float
                findViewById<ImageView>(R.id.filterSelected).scaleX = animator.animatedValue as Float
                findViewById<ImageView>(R.id.filterSelected).scaleY = animator.animatedValue as Float
            }

            // refreshColors may have set the icon GONE, so the start forces it VISIBLE at its
            // starting alpha. Only a deselect hides it again at the end.
            alphaAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    if (isSelectedState) {
                        findViewById<ImageView>(R.id.filterSelected).alpha = 0f
                    } else {
                        findViewById<ImageView>(R.id.filterSelected).alpha = 1f
                    }
                    findViewById<ImageView>(R.id.filterSelected).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    if (!isSelectedState) {
                        findViewById<ImageView>(R.id.filterSelected).visibility = View.GONE
                    }
                }
            })

            textColorAnimation.addUpdateListener { animator ->
                findViewById<TextView>(R.id.filterName).setTextColor(animator.animatedValue as Int)
            }

            // Playing the three animators together in one set gives them the same 150 ms duration
            // and interpolator.
            animator = AnimatorSet()
            animator?.playTogether(colorAnimation, alphaAnimation, textColorAnimation)
            animator?.duration = 150
            animator?.interpolator = AccelerateDecelerateInterpolator()
            animator?.addListener(object : AnimatorListenerAdapter() {
                // No longer running once the set has finished
                override fun onAnimationEnd(animation: Animator) {
                    animator = null
                }
            })
            animator?.start()
        }

        /**
         * Cancelling an AnimatorSet also fires onAnimationEnd, so the listener clears animator and
         * isRunning turns false.
         */
        override fun stop() {
            animator?.cancel()
        }

    }

    @ColorInt
    private fun getFilterItemColor(filterItem: FilterItem): Int {
        var color: Int
        try {
            color = Color.parseColor(filterItem.colorHexValue)
        } catch (exception: Exception) {
            color = Color.WHITE
        }

        return color
    }

    private fun refreshColors(item: FilterItem) {
        // determine background color from the theme
        val backgroundColor = AppThemeUtil.getColor(context, R.color.layer_bgd)

        // here we assign colors based on the filter item color.
        filterItemColor = getFilterItemColor(item)


        // Keeps the chip visible against the theme layer: a color too close in brightness is moved
        // 0.2 away by lightenOrDarkenBy.
        if (backgroundColor.brightnessDifferenceWith(filterItemColor) < minimumContrast) {
           filterItemColor = filterItemColor.lightenOrDarkenBy(0.2f)
        }

        // The check icon only shows on the selected fill, which is filterItemColor, so its tint is
        // set to contrast with that color.
        if (ColorUtil.isBright(filterItemColor)) {
            iconTintColor = Color.BLACK.withAlpha(0.6f)
        } else {
            iconTintColor = Color.WHITE.withAlpha(0.9f)
        }

        // The unselected fill is a 15% alpha tint of the item color, while the border stays the
        // full color in both states.
        fillColorDefault = filterItemColor.withAlpha(0.15f)
        fillColorSelected = filterItemColor
        borderColor = filterItemColor

        // Each title color is the more readable of a darker and a lighter variant, judged against
        // what lies behind it: the theme background when unselected (the fill is mostly
        // see-through), the full item color when selected.
        titleColorDefault = backgroundColor.mostReadableColor(filterItemColor.darkenBy(0.2f), filterItemColor.lightenBy(0.5f))
        titleColorSelected = filterItemColor.mostReadableColor(filterItemColor.darkenBy(0.2f), filterItemColor.lightenBy(0.5f))

        strokePaint.color = borderColor

        findViewById<ImageView>(R.id.filterSelected).imageTintList = ColorStateList.valueOf(iconTintColor)

        // Each bind shows the check icon and title for the current state, as the new background
        // does; a later state change animates from there.
        findViewById<ImageView>(R.id.filterSelected).visibility = if (checked) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.filterName).setTextColor(if (checked) titleColorSelected else titleColorDefault)
        // Rebuilds the background so the drawables pick up the new colors; drawables built earlier
        // keep their old paint colors.
        updateBackgroundDrawable()

    }

    /**
     * Truncates toward zero, which is exact here because fillRect holds whole-pixel width and
     * height.
     */
    private fun RectF.toRect(): Rect {
        return Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }

    /**
     * Every shape uses fillCornerRadius, which is only height / 2 after invalidate has run with a
     * real size; before layout the radius is 0. The ripple mask reuses the pill shape so the
     * ripple stays inside it.
     */
    private fun updateBackgroundDrawable() {
        val shape = ShapeBuilder.roundRect().radius(fillCornerRadius).build()
        val ripple = ShapeDrawable(shape)
        val unselectedDrawable = ShapeDrawableWithBorder(shape)
        unselectedDrawable.strokeWidth = strokeWidth.toInt()
        unselectedDrawable.strokeColor = borderColor
        unselectedDrawable.paint.color = fillColorDefault

        val selectedDrawable = ShapeDrawableWithBorder(shape)
        selectedDrawable.strokeWidth = strokeWidth.toInt()
        selectedDrawable.strokeColor = borderColor
        selectedDrawable.paint.color = fillColorSelected

        val stateListDrawable = AnimatedStateListDrawable()
        // A negative attribute id means "not checked" in a state spec. The same values are used as
        // keyframe ids so the transitions below can refer to them.
        stateListDrawable.addState(intArrayOf(-R.attr.state_checked), unselectedDrawable, -R.attr.state_checked)
        stateListDrawable.addState(intArrayOf(R.attr.state_checked), selectedDrawable, R.attr.state_checked)
        // reversible is false, so each direction gets its own animated drawable, with
        // isSelectedState true for unchecked to checked.
        stateListDrawable.addTransition(-R.attr.state_checked, R.attr.state_checked, createFilterItemDrawableForState(true), false)
        stateListDrawable.addTransition(R.attr.state_checked, -R.attr.state_checked, createFilterItemDrawableForState(false), false)


        background = RippleDrawable(ColorStateList.valueOf(filterItemColor.lightenOrDarkenBy(0.1f)), stateListDrawable, ripple)
    }

    private fun createFilterItemDrawableForState(selected: Boolean): AnimatedFilterItemDrawable {
        // The initial paint color matches the animation's start color, so the first frame does not
        // flash the end color.
        val animatedFillColor = if (selected) fillColorDefault else fillColorSelected
        val shape = ShapeBuilder.roundRect().radius(fillCornerRadius).build()
        return AnimatedFilterItemDrawable(shape, selected).apply {
            paint.color = animatedFillColor
            strokeWidth = this@FilterItemView.strokeWidth.toInt()
            strokeColor = borderColor
        }
    }

    /**
     * Geometry is recomputed on every invalidate. With height 96 and a 1.5px offset,
     * fillCornerRadius becomes 48 and strokeCornerRadius 46.5.
     */
    override fun invalidate() {
        super.invalidate()

        // Create a rect to draw the fill.
        fillCornerRadius = height / 2f

        fillRect.set(
            0f,
            0f,
            width.toFloat(),
            height.toFloat()
        )

        // Create a rect to draw the border that is inset from the fill.
        strokeCornerRadius = (height / 2f) - strokeOffset
        strokeRect.set(
            strokeOffset,
            strokeOffset,
            (width.toFloat() - strokeOffset),
            (height.toFloat() - strokeOffset)
        )

    }

    override fun isChecked(): Boolean {
        return checked
    }

    /**
     * Asks for one extra slot, which mergeDrawableStates fills with the checked or negated checked
     * attribute.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        return if (checked) {
            View.mergeDrawableStates(
                    drawableState, intArrayOf(R.attr.state_checked))
        } else {
            mergeDrawableStates(
                    drawableState, intArrayOf(-R.attr.state_checked))
        }
    }

    /**
     * invalidate runs first so fillCornerRadius reflects the new height before the background
     * shapes are rebuilt with it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        invalidate()
        updateBackgroundDrawable()
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        refreshDrawableState()
    }

    override fun toggle() {
        setChecked(!isChecked())
    }

    /**
     * The content description appends the filter string resource to the title; the colors follow,
     * then geometry is refreshed.
     */
    override fun bindObject(filterItem: FilterItem) {
        findViewById<TextView>(R.id.filterName).text = filterItem.title
        findViewById<TextView>(R.id.filterName).contentDescription = ("${filterItem.title} ${resources.getString(R.string.SCHEDULE_FILTER)}")
        refreshColors(filterItem)
        invalidate()
    }
}

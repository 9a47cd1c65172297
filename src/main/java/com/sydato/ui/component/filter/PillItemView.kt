/*
 * A checkable pill-shaped filter chip that shows a FilterItem, builds a colour palette from the
 * item's hex colour, and animates between its unchecked and checked looks. bindObject sets the
 * title and calls refreshColors, which computes the colours, sets up the check icon and title, and
 * rebuilds the background. The background is a RippleDrawable around an AnimatedStateListDrawable
 * whose transitions are AnimatedFilterItemDrawable instances. setChecked only stores the flag and
 * refreshes drawable state, so the state list picks the matching transition. invalidate and
 * onSizeChanged recompute the corner radius from the current height, and the outline and rebuilt
 * shapes read it.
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

/**
 * The inflated layout must contain an ImageView filterSelected and a TextView filterName, which
 * are looked up by id each time they are used.
 */
class PillItemView constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), Bindable<FilterItem>, Checkable {

    /**
     * Backs Checkable; changing it alone redraws nothing, which is why setChecked also refreshes
     * the drawable state.
     */
    private var checked = false

    /**
     * Half the view height, set in invalidate; it stays 0 until the view has a size, so shapes
     * built before that have square corners.
     */
    private var fillCornerRadius = 0F
    private var strokeCornerRadius = 0F

    private val strokeRect = RectF()
    private val fillRect = RectF()
    private val strokeWidth = DimensionUtil.dpToPx(context, 1F).toFloat()
    /**
     * Half the 1dp stroke, so a stroke centred on a rect inset by this amount stays inside the
     * view; a 3px stroke gives an inset of 1.5px.
     */
    private val strokeOffset = strokeWidth / 2F
    private val strokePaint = Paint()
    private val fillPaint = Paint()

    /**
     * Threshold for brightnessDifferenceWith between the item colour and the page background;
     * below it the item colour is shifted.
     */
    private val minimumContrast = 0.13f

    /**
     * Every colour starts as black and is replaced on each bind by refreshColors; the drawables
     * copy these values when they are created or started.
     */
    @ColorInt private var filterItemColor: Int = Color.BLACK
    @ColorInt private var borderColor: Int = Color.BLACK
    @ColorInt private var iconTintColor: Int = Color.BLACK
    @ColorInt private var fillColorSelected: Int = Color.BLACK
    @ColorInt private var titleColorSelected: Int = Color.BLACK
    @ColorInt private var fillColorDefault: Int = Color.BLACK
    @ColorInt private var titleColorDefault: Int = Color.BLACK

    init {
        strokePaint.style = Paint.Style.STROKE
        strokePaint.isAntiAlias = true
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = Color.BLACK

        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        fillPaint.color = Color.BLACK

        setWillNotDraw(false)

        // Reads fillRect and fillCornerRadius whenever the outline is requested, so it follows the
        // latest values from invalidate.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(toRect(fillRect), fillCornerRadius)
            }
        }
    }

    /**
     * Any exception from parsing, such as a malformed hex string, gives white instead of failing
     * the bind.
     */
    private fun getFilterItemColor(filterItem: FilterItem): Int {
        try {
            return Color.parseColor(filterItem.colorHexValue)
        } catch (e: Exception) {
            return Color.WHITE
        }
    }

    private fun refreshColors(item: FilterItem) {
        val pageBackgroundColor = AppThemeUtil.getColor(context, R.color.layer_bgd)

        filterItemColor = getFilterItemColor(item)

        // Keep the item color distinguishable from the page background
        if (brightnessDifferenceWith(pageBackgroundColor, filterItemColor) < minimumContrast) {
            // The colour is shifted only once and is not checked against the threshold again.
            filterItemColor = lightenOrDarkenBy(filterItemColor, 0.2f)
        }

        // The icon sits on the full item colour, so it uses 60% black on a bright colour and 90%
        // white otherwise.
        iconTintColor = if (ColorUtil.isBright(filterItemColor)) withAlpha(
                Color.BLACK, 0.6f) else withAlpha(Color.WHITE, 0.9f)
        fillColorDefault = withAlpha(filterItemColor, 0.15f)
        fillColorSelected = filterItemColor
        borderColor = filterItemColor
        // The unchecked title sits on a 15% tint over the page, so its readability is judged
        // against the page background; the checked title is judged against the solid item colour.
        titleColorDefault = mostReadableColor(
                pageBackgroundColor,
                darkenBy(filterItemColor, 0.20f),
                lightenBy(filterItemColor, 0.50f)
        )
        titleColorSelected = mostReadableColor(
                filterItemColor,
                darkenBy(filterItemColor, 0.20f),
                lightenBy(filterItemColor, 0.50f))

        strokePaint.color = borderColor

        findViewById<ImageView>(R.id.filterSelected).imageTintList = ColorStateList.valueOf(iconTintColor)
        // Each bind shows the check icon and title for the current state, as the new background
        // does; a later state change animates from there.
        findViewById<ImageView>(R.id.filterSelected).visibility = if (checked) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.filterName).setTextColor(if (checked) titleColorSelected else titleColorDefault)

        // The drawables copy colours when they are built, so the background has to be rebuilt
        // after every palette change.
        updateBackgroundDrawable()
    }

    /**
     * The transition drawable of the state list; isSelectedState true means the transition into
     * checked. start reads the outer view's current colours, so it animates the palette from the
     * latest bind.
     */
    inner class AnimatedFilterItemDrawable constructor(shape: Shape, val isSelectedState: Boolean) : ShapeDrawableWithBorder(shape), Animatable, ValueAnimator.AnimatorUpdateListener {

        var animator: AnimatorSet? = null

        /**
         * True from start until the set ends or is cancelled, because the end listener clears
         * animator in both cases.
         */
        override fun isRunning(): Boolean {
            return animator != null
        }

        override fun onAnimationUpdate(animation: ValueAnimator) {
            paint.color = (animation.animatedValue as Int)
            invalidate()
        }

        override fun start() {
            val fillChangeAnimator: ValueAnimator
            val fillScaleAnimator: ValueAnimator
            val textColorChangeAnimator: ValueAnimator

            // Into checked, the fill goes from the 15% tint to the solid colour, the icon grows
            // from 0 to 1, and the title moves to its checked colour; unchecking runs each of
            // these in reverse.
            if (isSelectedState) {
                fillChangeAnimator = ValueAnimator.ofArgb(fillColorDefault, fillColorSelected)
                fillScaleAnimator = ValueAnimator.ofFloat(0f, 1f)
                textColorChangeAnimator = ValueAnimator.ofArgb(titleColorDefault, titleColorSelected)
            } else {
                fillChangeAnimator = ValueAnimator.ofArgb(fillColorSelected, fillColorDefault)
                fillScaleAnimator = ValueAnimator.ofFloat(1f, 0f)
                textColorChangeAnimator = ValueAnimator.ofArgb(titleColorSelected, titleColorDefault)
            }

            fillChangeAnimator.addUpdateListener {
                paint.color = (it.animatedValue as Int)
                invalidate()
            }
            // One value drives alpha and both scales, so the icon fades and grows around its
            // centre.
            fillScaleAnimator.addUpdateListener {
                findViewById<ImageView>(R.id.filterSelected).alpha = (it.animatedValue as Float)
                findViewById<ImageView>(R.id.filterSelected).scaleX = (it.animatedValue as Float)
                findViewById<ImageView>(R.id.filterSelected).scaleY = (it.animatedValue as Float)
            }
            fillScaleAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    // The icon is made visible at its start alpha because the last bind may have
                    // set it to GONE.
                    if (isSelectedState) {
                        findViewById<ImageView>(R.id.filterSelected).alpha = 0f
                    } else {
                        findViewById<ImageView>(R.id.filterSelected).alpha = 1f
                    }
                    findViewById<ImageView>(R.id.filterSelected).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    // Only the unchecking direction hides the icon again when the animation ends;
                    // when checking, it stays visible.
                    if (!isSelectedState) {
                        findViewById<ImageView>(R.id.filterSelected).visibility = View.GONE
                    }
                }
            })
            textColorChangeAnimator.addUpdateListener {
                findViewById<TextView>(R.id.filterName).setTextColor(it.animatedValue as Int)
            }

            // All three animators share the 150 ms duration and the easing curve, so the fill,
            // icon and title finish together.
            animator = AnimatorSet()
            animator?.playTogether(fillChangeAnimator, fillScaleAnimator, textColorChangeAnimator)
            animator?.duration = 150
            animator?.interpolator = AccelerateDecelerateInterpolator()
            animator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animator = null
                }
            })
            animator?.start()
        }

        override fun stop() {
            animator?.cancel()
        }
    }

    /**
     * The initial paint colour is the fill of the state being left: into checked it starts at the
     * default tint and into unchecked at the solid colour. The corner radius is captured now.
     */
    private fun createFilterItemDrawableForState(selected: kotlin.Boolean): AnimatedFilterItemDrawable {
        val fillColor: Int
        if (selected) {
            fillColor = fillColorDefault
        } else {
            fillColor = fillColorSelected
        }

        val shape = ShapeBuilder.roundRect().radius(fillCornerRadius).build()
        val shapeDrawable = AnimatedFilterItemDrawable(shape, selected)
        shapeDrawable.paint.color = fillColor
        shapeDrawable.setStrokeWidth(strokeWidth.toInt())
        shapeDrawable.setStrokeColor(borderColor)
        return shapeDrawable
    }

    /**
     * Builds the whole background: two static state entries, one transition for each direction,
     * and a ripple on top.
     */
    private fun updateBackgroundDrawable() {
        val shape = ShapeBuilder.roundRect().radius(fillCornerRadius).build()
        // Used only as the ripple mask, so the ripple is limited to the pill shape.
        val bgNormal = ShapeDrawable(shape)

        val backgroundNormal = ShapeDrawableWithBorder(shape)
        backgroundNormal.setStrokeWidth(strokeWidth.toInt())
        backgroundNormal.setStrokeColor(borderColor)
        backgroundNormal.paint.color = fillColorDefault

        val backgroundChecked = ShapeDrawableWithBorder(shape)
        backgroundChecked.setStrokeWidth(strokeWidth.toInt())
        backgroundChecked.setStrokeColor(borderColor)
        backgroundChecked.paint.color = fillColorSelected

        val stateListDrawable = AnimatedStateListDrawable()

        // The unchecked entry and the transitions are keyed by the negative checked id, the same
        // value onCreateDrawableState merges.
        stateListDrawable.addState(intArrayOf(-R.attr.state_checked), backgroundNormal, -R.attr.state_checked)
        stateListDrawable.addState(intArrayOf(R.attr.state_checked), backgroundChecked, R.attr.state_checked)

        // Reversible is false, so each direction runs its own drawable instead of playing the
        // other backwards.
        stateListDrawable.addTransition(-R.attr.state_checked, R.attr.state_checked, createFilterItemDrawableForState(true), false)
        stateListDrawable.addTransition(R.attr.state_checked, -R.attr.state_checked, createFilterItemDrawableForState(false), false)

        background = RippleDrawable(ColorStateList.valueOf(lightenOrDarkenBy(filterItemColor, 0.1f)), stateListDrawable, bgNormal)
    }

    /**
     * Each edge is truncated toward zero, so 99.7 becomes 99.
     */
    private fun toRect(rectF: RectF): Rect {
        val left = rectF.left.toInt()
        val top = rectF.top.toInt()
        val right = rectF.right.toInt()
        val bottom = rectF.bottom.toInt()

        return Rect(left, top, right, bottom)
    }

    /**
     * Recomputes the geometry on every invalidate; a 120x40 view with a 3px stroke gives a fill
     * radius of 20 and a stroke rect of (1.5, 1.5, 118.5, 38.5).
     */
    override fun invalidate() {
        super.invalidate()

        val width = width.toFloat()
        val height = height.toFloat()

        // Half the height makes both ends of the pill semicircles.
        fillCornerRadius = height / 2f

        fillRect.set(0f, 0f, width, height)

        strokeCornerRadius = (height / 2f) - strokeOffset
        strokeRect.set(strokeOffset, strokeOffset, width - strokeOffset, height - strokeOffset)
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Increase the number of extra space by 1 for the checkable views drawable state
        val states = super.onCreateDrawableState(extraSpace + 1)

        // Exactly one of the two ids is merged, which is what the state list entries and
        // transitions above match on.
        if (checked) {
            mergeDrawableStates(states, intArrayOf(R.attr.state_checked))
        } else {
            mergeDrawableStates(states, intArrayOf(-R.attr.state_checked))
        }

        return states
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // invalidate runs first so the rebuilt shapes use the radius for the new height instead of
        // the old one.
        invalidate()
        updateBackgroundDrawable()
    }

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        // Refreshing the drawable state makes the state list run the transition between the old
        // and new checked state.
        refreshDrawableState()
    }

    override fun toggle() {
        setChecked(!isChecked())
    }

    /**
     * refreshColors reads checked, so a row that is bound after setChecked shows its state
     * straight away instead of animating to it.
     */
    override fun bindObject(filterItem: FilterItem) {
        findViewById<TextView>(R.id.filterName).text = filterItem.title

        refreshColors(filterItem)

        invalidate()
    }

}

/*
 * Abstract speed-dial menu: a main button (R.id.fab) that, when tapped, shows or hides a vertical
 * stack of action rows built from the subclass's actions list. onFinishInflate inflates one
 * SpeedDialActionItemView per item and stacks each row above the previous one, all starting at
 * alpha 0. expandFab fades visible rows in one after another from the bottom up, each together
 * with its label, and collapseFab fades them out from the top down. The expanded and isAnimating
 * flags are shared by these calls, and toggle ignores taps while an animation runs. Subclasses can
 * recolour the main button to match an action with themeFabLikeAction.
 */
package com.sydato.ui.component

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sydato.ui.R
import com.sydato.ui.util.AppThemeUtil
import com.sydato.ui.util.DrawableUtil

abstract class SpeedDialView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet) :
    RelativeLayout(context, attributeSet) {

    /**
     * Read during onFinishInflate, so it must already be filled when inflation ends; the first
     * item ends up at the bottom, nearest the main button.
     */
    abstract val actions: List<SpeedDialActionItemView.SpeedDialActionItem>

    /**
     * Parallel to actions: index i holds the row built for actions[i], which getActionItemView
     * relies on.
     */
    private val actionViewList = ArrayList<SpeedDialActionItemView>()

    /**
     * indexOf uses equals, and SpeedDialActionItem is a plain class, so the same instance from
     * actions must be passed; any other item gives -1, and get(-1) throws
     * IndexOutOfBoundsException.
     */
    protected fun getActionItemView(actionItem: SpeedDialActionItemView.SpeedDialActionItem): SpeedDialActionItemView {
        val actionIndex = actions.indexOf(actionItem)
        return actionViewList[actionIndex]
    }

    /**
     * Flipped as soon as expand or collapse begins, not when the animation ends.
     */
    private var expanded = false
    /**
     * Only toggle checks this flag; direct calls to expandFab or collapseFab do not.
     */
    private var isAnimating = false

    var listener: Listener? = null

    interface Listener {
        fun onMenuExpanded()
        fun onMenuCollapsed()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // add fab-click listener
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener{toggle()}

        // For actions [A, B, C], row A is placed ABOVE the main button, B ABOVE A, and C ABOVE B.
        for (item in actions) {
            val actionView =
                LayoutInflater.from(context).inflate(R.layout.fab_speed_dial_action, findViewById<RelativeLayout>(R.id.fabContainer), false)
                        as SpeedDialActionItemView

            // bindObject must run before the next iteration, because that iteration reads this
            // row's id, set from the item, to anchor its own ABOVE rule.
            actionView.bindObject(item)

            // add action-item layout
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            // Every row lines up with the end of the main button, with a medium top margin and an
            // item-padding end margin.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            layoutParams.addRule(RelativeLayout.ALIGN_END, findViewById<FloatingActionButton>(R.id.fab).id)
            layoutParams.setMargins(0, context.resources.getDimensionPixelSize(R.dimen.base_v_padding_medium), context.resources.getDimensionPixelSize(R.dimen.base_h_item_padding), 0)

            if (actionViewList.isEmpty()) {
                layoutParams.addRule(RelativeLayout.ABOVE, findViewById<FloatingActionButton>(R.id.fab).id)
            } else {
                layoutParams.addRule(RelativeLayout.ABOVE, actionViewList.last().id)
            }

            actionViewList.add(actionView)
            findViewById<RelativeLayout>(R.id.fabContainer).addView( actionView, layoutParams)
        }
    }

    /**
     * The icon changes at once; only the background colour can be animated, starting from the
     * button's current tint.
     */
    protected fun themeFabLikeAction(actionItem: SpeedDialActionItemView.SpeedDialActionItem, animate: Boolean) {
        findViewById<FloatingActionButton>(R.id.fab).setImageDrawable(DrawableUtil.createVectorDrawable(context, actionItem.fabIconRes, actionItem.fabIconColorRes))

        val toColor = AppThemeUtil.getColor(context, actionItem.fabColorRes)

        if (animate) { // Transition color
            val fromColor = findViewById<FloatingActionButton>(R.id.fab).backgroundTintList?.defaultColor
            val fabColorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
            fabColorAnimator.interpolator = AccelerateInterpolator()

            fabColorAnimator.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            // Each frame sets a fresh single-colour tint built from the interpolated ARGB value.
            fabColorAnimator.addUpdateListener { animation -> findViewById<FloatingActionButton>(R.id.fab).backgroundTintList = ColorStateList.valueOf(animation.animatedValue as Int) }
            fabColorAnimator.start()
        } else {
            findViewById<FloatingActionButton>(R.id.fab).backgroundTintList = ColorStateList.valueOf(toColor)
        }
    }


    /**
     * Chains one animator per VISIBLE view so each starts after the previous one ends, and runs
     * each label animator at the same time as its row. For [A, B(GONE), C], A plays first and C
     * follows A. If no view is visible, the set stays empty.
     */
    private fun createAnimatorSet(views: List<SpeedDialActionItemView>, createAnimator: (View) -> Animator): AnimatorSet {
        val animatorSet = AnimatorSet()

        var previous: Animator? = null
        for (childView in views) {
            if (childView.visibility == View.VISIBLE) {
                val current = createAnimator(childView)

                // each visible action runs after the previous one, together with its label
                val builder = if (previous != null) {
                    animatorSet.play(current).after(previous)
                } else {
                    animatorSet.play(current)
                }

                // The label is animated even when it is GONE, so its alpha stays in step with its
                // row.
                val label = childView.label
                if (label != null) {
                    builder.with(createAnimator(label))
                }
                previous = current
            }
        }

        return animatorSet
    }


    /**
     * Used for both rows and labels; runs alpha from 0 to 1 over the platform's short animation
     * time, and postInvalidate asks for a redraw.
     */
    internal fun createFadeInAnimator(view: View): Animator {
        val animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(
                resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
        animator.interpolator = AccelerateInterpolator()
        view.postInvalidate()
        return animator
    }

    internal fun createFadeOutAnimator(view: View): Animator {
        val animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).setDuration(
                resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
        animator.interpolator = DecelerateInterpolator()
        view.postInvalidate()
        return animator
    }

    /**
     * Returns the started set so callers can wait on it; when the menu is already collapsed it
     * returns a new, unstarted, empty set. The listener is told before any fading begins.
     */
    fun collapseFab(): AnimatorSet {
        if (!expanded) {
            return AnimatorSet()
        }

        expanded = false
        listener?.onMenuCollapsed()

        // Reversed so the top row fades out first and the row nearest the main button fades out
        // last.
        val animatorSet =
            createAnimatorSet(actionViewList.reversed(), ::createFadeOutAnimator)

        // One listener raises isAnimating on start and the second clears it on end; Android also
        // calls onAnimationEnd after a cancel, so the flag clears then too.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                isAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // Do nothing
            }

            override fun onAnimationCancel(animation: Animator) {
                // Do nothing
            }

            override fun onAnimationRepeat(animation: Animator) {
                // Do nothing
            }
        })

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                // Do nothing
            }

            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                // Do nothing
            }

            override fun onAnimationRepeat(animation: Animator) {
                // Do nothing
            }
        })

        animatorSet.start()
        return animatorSet
    }

    /**
     * Unlike collapseFab, returns nothing; the listener is notified before the rows start to fade
     * in.
     */
    fun expandFab() {
        if (expanded) {
            return
        }

        expanded = true
        listener?.onMenuExpanded()

        // Forward order, so the row nearest the main button appears first.
        val animatorSet = createAnimatorSet(actionViewList, ::createFadeInAnimator)

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                isAnimating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // Do nothing
            }

            override fun onAnimationCancel(animation: Animator) {
                // Do nothing
            }

            override fun onAnimationRepeat(animation: Animator) {
                // Do nothing
            }
        })

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                // Do nothing
            }

            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                // Do nothing
            }

            override fun onAnimationRepeat(animation: Animator) {
                // Do nothing
            }
        })

        animatorSet.start()
    }

    /**
     * Taps that arrive while a set is running are dropped rather than queued.
     */
    fun toggle() {
        if (!isAnimating) {
            if (!expanded) { expandFab() } else { collapseFab() }
        }
    }
}

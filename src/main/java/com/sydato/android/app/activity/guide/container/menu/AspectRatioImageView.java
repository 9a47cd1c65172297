/*
 * Sizes the height from the measured width and the drawable's shape.
 */
package com.sydato.android.app.activity.guide.container.menu;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view whose height follows its width at the image's aspect ratio (square when empty). */
public class AspectRatioImageView extends AppCompatImageView {

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        float ratio = 1f;
        // No drawable, or no intrinsic width (a color reports -1), keeps the ratio at 1 and avoids
        // dividing by zero.
        if (getDrawable() != null && getDrawable().getIntrinsicWidth() > 0) {
            ratio = getDrawable().getIntrinsicHeight() / (float) getDrawable().getIntrinsicWidth();
        }
        // Example: width 300 with a 200×100 drawable gives ratio 0.5 and height 150; the height
        // spec is ignored.
        setMeasuredDimension(width, Math.round(width * ratio));
    }
}

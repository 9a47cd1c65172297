/*
 * An image view that, once a positive aspect ratio is set, measures its height from the width it
 * is given.
 */
package com.sydato.android.home.feed.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A picture as wide as it is laid out, and as high as its aspect ratio (width / height) makes it. */
public class ImageSetImageView extends AppCompatImageView {
    private float aspectRatio;

    public ImageSetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // requestLayout makes the new ratio take effect on the next measure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zero, the default, or a negative ratio keeps the normal measurement. Example: a width of
        // 300 px with ratio 1.5 gives a height of 200 px.
        if (aspectRatio > 0) {
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() / aspectRatio));
        }
    }
}

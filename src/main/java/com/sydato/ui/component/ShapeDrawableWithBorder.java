/*
 * A shape drawable that, after its normal fill, strokes the same shape with a second paint whose
 * width and colour setters redraw it.
 */
package com.sydato.ui.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/** A filled shape with a border of its own colour and width drawn over the fill. */
public class ShapeDrawableWithBorder extends ShapeDrawable {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeWidth;
    private int strokeColor;

    public ShapeDrawableWithBorder(Shape shape) {
        super(shape);
        // Stroke style draws the outline only. The stroke centres on the shape's edge, so width 4
        // puts 2 px inside and 2 px outside.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        borderPaint.setStrokeWidth(strokeWidth);
        invalidateSelf();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        borderPaint.setColor(strokeColor);
        invalidateSelf();
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        super.onDraw(shape, canvas, paint);
        // A width of 0, the default, draws the fill alone.
        if (strokeWidth > 0) {
            shape.draw(canvas, borderPaint);
        }
    }
}

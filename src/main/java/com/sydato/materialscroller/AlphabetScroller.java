/*
 * Draws the alphabet as evenly spaced rows and maps touches on the strip to list positions. It
 * never reads the items' text: a touch at some fraction of the strip's height jumps to the same
 * fraction of the adapter's item count. setRecyclerView has to be called first; until then touches
 * are not consumed.
 */
package com.sydato.materialscroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A strip of the letters A to Z beside a list: touching or dragging along it scrolls the list to
 * the same share of its length.
 */
public class AlphabetScroller extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;

    public AlphabetScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets one 26th of the height. Text size is 80% of that row height or of the
        // width, whichever is smaller, so letters fit both ways.
        float step = getHeight() / (float) LETTERS.length();
        paint.setTextSize(Math.min(step, getWidth()) * 0.8f);
        for (int i = 0; i < LETTERS.length(); i++) {
            // The baseline sits 0.8 of a row down, leaving space below for descent.
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, step * (i + 0.8f), paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here leaves touches unconsumed until a list with an adapter is attached
        // and the view has been laid out.
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) {
            return false;
        }
        int count = recyclerView.getAdapter().getItemCount();
        if (count > 0 && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
            // Clamping keeps drags above or below the strip at its ends. For example, on a 600 px
            // strip with 50 items, y=300 gives share 0.5 and position 25, while y=600 gives 50,
            // which min caps to 49.
            float share = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            recyclerView.scrollToPosition(Math.min(count - 1, (int) (share * count)));
        }
        return true;
    }
}

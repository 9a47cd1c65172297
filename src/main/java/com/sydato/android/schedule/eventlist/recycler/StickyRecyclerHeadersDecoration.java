/*
 * Draws a header over the first row of each group of an adapter's rows, and keeps the top group's
 * header pinned while its rows scroll under it. getItemOffsets opens a gap above each group's
 * first row, and onDrawOver paints headers into those gaps after the rows are drawn. Both get
 * their views from getHeader, which builds one view for each header id through the adapter, caches
 * it, and measures and lays it out against the list's width. startsGroup compares each row's
 * header id with the one before it, so groups must be contiguous.
 */
package com.sydato.android.schedule.eventlist.recycler;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a header above the first row of each group of a {@link StickyHeaderAdapter}'s rows, and
 * keeps the header of the group at the top of the list in place while its rows scroll under it.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    @SuppressWarnings("rawtypes")
    private final StickyHeaderAdapter adapter;
    /**
     * Measured header views, one for each header id, reused across draws.
     */
    private final Map<Long, View> headers = new HashMap<>();

    public StickyRecyclerHeadersDecoration(StickyHeaderAdapter<?> adapter) {
        this.adapter = adapter;
        if (adapter instanceof RecyclerView.Adapter) {
            ((RecyclerView.Adapter<?>) adapter).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // A full data change may rebind every group, so cached headers are dropped and
                    // built afresh on the next draw.
                    headers.clear();
                }
            });
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            // Leaves room above each group's first row where onDrawOver draws its header.
            // getHeader measures the header first, so its height is known.
            outRect.top = getHeader(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The first visible child always gets a header, the pinned one, even in the middle of
            // a group. Other children get one only when they start a group.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !startsGroup(position))) {
                continue;
            }
            View header = getHeader(parent, position);
            int top = child.getTop() - header.getHeight();
            if (i == 0) {
                // The top group's header sticks, until the next group's header pushes it up.
                top = Math.max(0, top);
                int next = nextGroupTop(parent, position);
                if (next >= 0) {
                    // The next group's header sits just above that group's first row, so this one
                    // must end above it: with the next row's top at 300 and headers 50 high, the
                    // next header is drawn at 250 and this one at most at 200.
                    top = Math.min(top, next - 2 * header.getHeight());
                }
            }
            canvas.save();
            // Headers are laid out at 0,0, so translating the canvas places them, and the left
            // padding lines them up with the rows.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private boolean startsGroup(int position) {
        // Position 0 always starts a group; after that a change of header id does.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    /** The top of the first visible row after position that starts a group, or -1. */
    private int nextGroupTop(RecyclerView parent, int position) {
        // Starts at the second child because the first one holds the pinned header.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && childPosition > position && startsGroup(childPosition)) {
                return child.getTop();
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        View header = headers.get(id);
        // A header is created and bound only the first time its id is seen.
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            // Bound with the position of the first row that asks for this id; rows sharing the id
            // share this view.
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;
            headers.put(id, header);
        }
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Measured again when the list's width changed or the header was never measured.
        if (header.getWidth() != width || header.getHeight() == 0) {
            ViewGroup.LayoutParams params = header.getLayoutParams();
            // The width is the list's inner width, floored at 0 for a list not yet laid out. The
            // height is exact when the layout params give a fixed size; otherwise the header takes
            // its natural height.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY);
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return header;
    }
}

/*
 * Holds the connections list together with an alphabet fast scroller and a keyline view.
 * onFinishInflate finds the children and gives the list a vertical layout manager, and setAdapter
 * then binds the adapter, its header decoration and the scroller to that list. refresh and search
 * pass data on to the adapter and do nothing until an adapter has been set.
 */
package com.sydato.attendees;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.materialscroller.AlphabetScroller;
import com.sydato.ui.ui.recyclerview.LinearLayoutManagerWithCustomScrollers;

public class AttendeesConnectionListContainerView extends FrameLayout {

    private RecyclerView connectionsListView;
    private AttendeesConnectionsAdapter adapter;
    private AlphabetScroller fastScroller;
    private View keyline;

    public AttendeesConnectionListContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttendeesConnectionsAdapter getAdapter() {
        return adapter;
    }

    public int getChildAdapterPosition(View view) {
        return connectionsListView.getChildAdapterPosition(view);
    }

    public RecyclerView getConnectionsListView() {
        return connectionsListView;
    }

    public View getKeyline() {
        return keyline;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the children are not looked up, so every field stays null.
        if (isInEditMode()) {
            return;
        }

        connectionsListView = findViewById(R.id.connectionsList);
        fastScroller = findViewById(R.id.fastScroller);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManagerWithCustomScrollers(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        connectionsListView.setLayoutManager(linearLayoutManager);

        keyline = findViewById(R.id.keyline);
    }

    /**
     * A null result clears the adapter; otherwise attendees and connections are given together,
     * with null as the third argument.
     */
    protected void refresh(final AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult result) {

        if (adapter != null) {
            if (result != null) {
                adapter.setAllItems(result.getAttendees(), result.getConnections(), null);
            } else {
                //noinspection unchecked
                adapter.setAllItems(null);
            }
        }
    }

    /**
     * The query and the interest ids are passed unchanged, so filtering is done by the adapter.
     */
    protected void search(String query, int[] interestIds) {
        if (adapter != null) {
            adapter.search(query, interestIds);
        }
    }

    /**
     * Needs onFinishInflate to have run first, since it uses the list and the scroller found
     * there.
     */
    public void setAdapter(AttendeesConnectionsAdapter adapter) {
        this.adapter = adapter;
        connectionsListView.setAdapter(this.adapter);
        connectionsListView.addItemDecoration(this.adapter.getHeaderDecor());
        fastScroller.setRecyclerView(connectionsListView);
    }
}

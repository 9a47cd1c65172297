/*
 * Shows one guide's attendees in a vertical RecyclerView with an alphabet fast scroller and a
 * keyline view, and keeps that list in step with EventBus events. onFinishInflate finds the child
 * views and installs the custom layout manager, so it must run before setAdapter, which binds the
 * adapter, its header decoration and the scroller. The adapter is bound to the list while the view
 * is attached to a window, and the view is registered on the bus only for that time. When a search
 * starts, rows with a view type below 6 are removed and held in a stash. When the search finishes,
 * they are put back at position 0 and the list snaps to the top.
 */
package com.sydato.attendees;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.attendees.event.AttendeeAlertBannerClicked;
import com.sydato.attendees.event.AttendeeSearchFinishedEvent;
import com.sydato.attendees.event.AttendeeSearchStartedEvent;
import com.sydato.attendees.event.RecyclerViewItemAdded;
import com.sydato.materialscroller.AlphabetScroller;
import com.sydato.ui.ui.recyclerview.LinearLayoutManagerWithCustomScrollers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View that displays a list of all the Attendees for a guide
 *
 */
public class AttendeesListContainerView extends RelativeLayout {

    /**
     * Null until setAdapter is called; refresh, search and both search-event handlers do nothing
     * while it is null.
     */
    private AttendeesAdapterWithSuggestedConnections adapter;

    private RecyclerView attendeesListView;

    private AlphabetScroller fastScroller;

    private View keyline;

    /**
     * Holds the rows taken out when a search starts until the search finishes; it is empty at all
     * other times.
     */
    private ArrayList<AttendeeAdapterItem> searchStashItems = new ArrayList<>();

    public AttendeesListContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing unless the layout manager is the custom one that onFinishInflate installs.
     */
    private void snapToTop() {
        if (attendeesListView != null && attendeesListView.getLayoutManager() != null
                && attendeesListView.getLayoutManager() instanceof LinearLayoutManagerWithCustomScrollers) {
            ((LinearLayoutManagerWithCustomScrollers)attendeesListView.getLayoutManager()).snapToPosition(0);
        }
    }

    public AttendeesAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getAttendeesListView() {
        return attendeesListView;
    }

    /**
     * Delegates to the RecyclerView, so onFinishInflate must already have run.
     */
    public int getChildAdapterPosition(View child) {
        return attendeesListView.getChildAdapterPosition(child);
    }

    public View getKeyline() {
        return keyline;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In the layout editor preview there is no bus registration and no adapter binding.
        if (isInEditMode()) {
            return;
        }

        EventBus.getDefault().register(this);
        // Rebinds the adapter that onDetachedFromWindow cleared, so a view that is attached again
        // shows its items.
        attendeesListView.setAdapter(adapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
        // Pairs with the setAdapter call in onAttachedToWindow, so the list holds no adapter while
        // it is detached.
        attendeesListView.setAdapter(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AttendeeSearchStartedEvent event) {
        // Cleared first so a repeated start event does not stash the same rows twice.
        searchStashItems.clear();

        if (adapter != null && adapter.getAllItems() != null) {
            // Stash the leading non-attendee rows while searching
            for (AttendeeAdapterItem item : adapter.getAllItems()) {
                if (item != null && item.getViewType() < 6) {
                    searchStashItems.add(item);
                }
            }
            // Removes a range from position 0 sized by the stash count, so the finish handler can
            // put the stash back at position 0.
            adapter.removeItemsInRange(0, searchStashItems.size());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        attendeesListView = findViewById(R.id.attendeesList);
        fastScroller = findViewById(R.id.fastScroller);

        // snapToTop acts only on this layout manager type.
        LinearLayoutManagerWithCustomScrollers layoutManager = new LinearLayoutManagerWithCustomScrollers(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        attendeesListView.setLayoutManager(layoutManager);

        keyline = findViewById(R.id.keyline);
    }

    public void refresh(AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult result) {
        if (adapter != null) {
            if (result != null) {
                // All four collections come from one fetch result; a null result calls
                // setAllItems(null) instead.
                adapter.setAllItems(result.getAttendees(), result.getConnections(),
                        result.getInvitations(), result.getSuggestedConnections());
            } else {
                adapter.setAllItems(null);
            }
        }
    }

    protected void search(String query, int[] interestIds) {
        if (adapter != null) {
            adapter.search(query, interestIds);
        }
    }

    /**
     * Needs the child views found in onFinishInflate, and each call adds one more header
     * decoration to the list.
     */
    public void setAdapter(AttendeesAdapterWithSuggestedConnections adapter) {
        this.adapter = adapter;
        attendeesListView.setAdapter(this.adapter);
        attendeesListView.addItemDecoration(this.adapter.getHeaderDecor());
        fastScroller.setRecyclerView(attendeesListView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AttendeeSearchFinishedEvent event) {
        // Restores rows only if some were stashed, then clears the stash and scrolls back to the
        // top.
        if (adapter != null && searchStashItems != null && !searchStashItems.isEmpty()) {
            adapter.addItems(searchStashItems, 0);
            searchStashItems.clear();
            snapToTop();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AttendeeAlertBannerClicked event) {
        adapter.refreshAttendeeAlertBanner();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecyclerViewItemAdded event) {
        // Any item-added event scrolls the list back to the top.
        snapToTop();
    }
}

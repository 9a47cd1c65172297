/*
 * Hosts a TabLayout and ViewPager with an attendees page (tab 0) and a connections page, loads
 * networking data in the background and hands it to both pages. refresh(boolean) disables the
 * search item, starts an AsyncTaskNetworkingDataFetch with this view as its listener and posts a
 * load-started event. onAllNetworkingDataFetched stores the result, refreshes both pages, hides
 * the loading overlay, enables search again and posts AttendeesLoadedEvent. The stored result is
 * handed to a page again when the user switches tabs, but not while search mode is on. Search
 * start and finish are broadcast over EventBus, which lets the list containers stash their rows
 * and restore them.
 */
package com.sydato.attendees;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sydato.attendees.event.AddConnectionsEvent;
import com.sydato.attendees.event.AttendeeSearchFinishedEvent;
import com.sydato.attendees.event.AttendeeSearchStartedEvent;
import com.sydato.attendees.publicprofile.PublicProfileLauncher;
import com.sydato.models.ThemeColor;
import com.sydato.models.User;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.ui.component.filter.FilterActionButton;
import com.sydato.ui.theme.AppTheme;
import com.sydato.ui.theme.AppThemeThemeable;
import com.sydato.util.eventbus.CurrentUserUpdatedEvent;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * View that displays one or more lists of Attendees for a guide
 *
 */
@AndroidEntryPoint(FrameLayout.class)
public class AttendeesView extends Hilt_AttendeesView implements
        AsyncTaskNetworkingDataFetch.Listener,
        AppThemeThemeable {

    private FilterActionButton filterMenuItem;

    /**
     * Set through setSearchMenuItem; it must be set before refresh or the fetch callback runs,
     * because both call it directly.
     */
    private MenuItem searchMenuItem;

    private TabLayout tabs;

    private ViewPager viewPager;

    private View loadingOverlay;

    /**
     * True from onAttendeeSearchStarted until onAttendeeSearchFinished; while it is true, page
     * changes do not refresh the pages from the stored result.
     */
    private boolean inSearchMode = false;

    /**
     * Latest fetch result, handed to a page again on each page change; it is null before the first
     * fetch completes and is then passed on as null.
     */
    private AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult lastNetworkingDataFetchResult;

    private AttendeesPagerAdapter pagerAdapter;

    @Inject
    PublicProfileLauncher publicProfileLauncher;

    public AttendeesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void addFilterButton() {}

    private void refreshAttendeesView() {
        refreshAttendeesView(lastNetworkingDataFetchResult);
    }

    private void refreshConnectionsView() {
        refreshConnectionsView(lastNetworkingDataFetchResult);
    }

    /**
     * The keyline shows only when the first row is an attendee or connection row.
     */
    private boolean shouldShowTabGroupKeyline(UserRecyclerViewAdapter adapter) {
        // Checks only row 0; for example, a header in row 0 hides the keyline, while an attendee
        // row in row 0 shows it.
        return adapter != null
                && (adapter.getItemViewType(0) == AttendeeAdapterItem.VIEW_TYPE_ATTENDEE
                || adapter.getItemViewType(0) == AttendeeAdapterItem.VIEW_TYPE_CONNECTION);
    }

    private void toggleTabGroupKeyline() {
        // Tab 0 is the attendees list; every other tab is the connections list.
        if (tabs.getSelectedTabPosition() == 0) {
            AttendeesListContainerView attendeesListView = pagerAdapter.getAttendeesListView();
            if (attendeesListView != null) {
                boolean showTabGroupKeyline =
                        shouldShowTabGroupKeyline(attendeesListView.getAdapter());
                attendeesListView.getKeyline()
                        .setVisibility(showTabGroupKeyline ? View.VISIBLE : View.GONE);
            }
        } else {
            AttendeesConnectionListContainerView attendeesConnectionListView =
                    pagerAdapter.getAttendeesConnectionListView();
            if (attendeesConnectionListView != null) {
                boolean showTabGroupKeyline =
                        shouldShowTabGroupKeyline(attendeesConnectionListView.getAdapter());
                attendeesConnectionListView.getKeyline()
                        .setVisibility(showTabGroupKeyline ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void applyTheme(AppTheme theme) {
        setBackgroundColor(theme.get(ThemeColor.APP_BGD));
    }

    @Override
    public void onAllNetworkingDataFetched(AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult result) {
        // Stored before the pages are refreshed, so later page switches reuse the same data.
        lastNetworkingDataFetchResult = result;
        refreshAttendeesView(lastNetworkingDataFetchResult);
        refreshConnectionsView(lastNetworkingDataFetchResult);

        loadingOverlay.setVisibility(View.GONE);
        searchMenuItem.setEnabled(true);

        // Posted only after both pages, the overlay and the search item have been updated.
        EventBus.getDefault().post(new AttendeesLoadedEvent());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The editor preview skips bus registration.
        if (isInEditMode()) {
            return;
        }

        EventBus.getDefault().register(this);
    }

    public void onAttendeeSearchFinished() {
        // The event is posted before the flag is cleared; containers subscribed on the main thread
        // restore their stashed rows as the event arrives.
        EventBus.getDefault().post(new AttendeeSearchFinishedEvent());
        inSearchMode = false;
    }

    public void onAttendeeSearchStarted() {
        EventBus.getDefault().post(new AttendeeSearchStartedEvent());
        inSearchMode = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before calling super, the reverse of the order in onAttachedToWindow.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddConnectionsEvent event) {
        // Selecting tab 0 moves the linked ViewPager to the attendees page.
        tabs.getTabAt(0).select();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionChangedEvent event) {
        // Skips events that carry no user, and events that arrive before onFinishInflate has
        // created the pager adapter.
        if (event != null && event.getUser() != null && pagerAdapter != null) {
            pagerAdapter.updateAttendee(event.getUser());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final CurrentUserUpdatedEvent event) {
        // Reloads with forceReload set to true.
        refresh(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the editor preview, the pager, tabs and overlay are not set up.
        if (isInEditMode()) {
            return;
        }

        viewPager = findViewById(R.id.view_pager);
        // Tapping an attendee opens their public profile through the injected launcher.
        pagerAdapter = new AttendeesPagerAdapter(getContext(),
                (User attendee) -> publicProfileLauncher.start(getContext(), attendee));
        // Selecting an item collapses the search action view if it is expanded.
        pagerAdapter.setItemSelectedListener(() -> {
            if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
                searchMenuItem.collapseActionView();
            }
        });
        viewPager.setAdapter(pagerAdapter);

        tabs = findViewById(R.id.tab_group);
        tabs.setupWithViewPager(viewPager);
        // On each page change, updates the keyline for the newly selected tab and, outside search
        // mode, refreshes the page from the stored result.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs) {
            @Override
            public void onPageSelected(int position) {
                toggleTabGroupKeyline();

                if (!inSearchMode) {
                    // Page 0 refreshes the attendees view, and every other page refreshes the
                    // connections view.
                    if (position == 0) {
                        refreshAttendeesView();
                    } else {
                        refreshConnectionsView();
                    }
                }
            }
        });

        loadingOverlay = findViewById(R.id.loadingOverlayAttendeesView);
    }

    public void refresh() {
        refresh(false);
    }

    protected void search(String query, int[] interestIds) {
        // The query goes to both containers; either one is skipped if the pager has not created it
        // yet.
        AttendeesListContainerView attendeesListContainer = pagerAdapter.getAttendeesListView();
        if (attendeesListContainer != null) {
            attendeesListContainer.search(query, interestIds);
        }

        AttendeesConnectionListContainerView attendeesConnectionsContainer =
                pagerAdapter.getAttendeesConnectionListView();
        if (attendeesConnectionsContainer != null) {
            attendeesConnectionsContainer.search(query, interestIds);
        }
    }

    public void setSearchMenuItem(MenuItem item) {
        searchMenuItem = item;
    }

    /**
     * A null result is passed through to the container unchanged.
     */
    private void refreshAttendeesView(AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult result) {
        AttendeesListContainerView attendeesListContainer = pagerAdapter.getAttendeesListView();
        if (attendeesListContainer != null) {
            attendeesListContainer.refresh(result);
        }
    }

    private void refreshConnectionsView(AsyncTaskNetworkingDataFetch.NetworkingDataFetchResult result) {
        AttendeesConnectionListContainerView attendeesConnectionsContainer =
                pagerAdapter.getAttendeesConnectionListView();
        if (attendeesConnectionsContainer != null) {
            attendeesConnectionsContainer.refresh(result);
        }
    }

    public void refresh(boolean forceReload) {
        EventBus.getDefault().post(new TogglePublicVisibilityEvent(false));

        // Search stays disabled until onAllNetworkingDataFetched enables it again.
        searchMenuItem.setEnabled(false);

        // Fetches data for GlobalsUtil.GUIDE and reports back through onAllNetworkingDataFetched,
        // because this view is the listener.
        new AsyncTaskNetworkingDataFetch(getContext(), forceReload, GlobalsUtil.GUIDE,
                this).execute();
        // Collapses any open search before the new data arrives.
        searchMenuItem.collapseActionView();
        searchMenuItem.setEnabled(false);
        new AttendeesLoadStartedEvent().post();
    }
}

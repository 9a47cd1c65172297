/*
 * Runs the attendees screen: it inflates the attendees view, sets the screen title and builds an
 * options menu with search, refresh, an interest filter and, when login is enabled, an avatar
 * menu. Interests are fetched in the background on create; when they arrive the options menu is
 * rebuilt so the filter button can appear. The search text and the checked interests are always
 * sent together to AttendeesView.search, whichever one changes. Load events from EventBus turn the
 * refresh item's progress spinner on and off, and they are received only between onResume and
 * onPause.
 */
package com.sydato.attendees;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.sydato.attendees.interest.InterestHelper;
import com.sydato.attendees.interest.Listener;
import com.sydato.models.Interest;
import com.sydato.module_common.fragment.ModuleFragment;
import com.sydato.persistence.buildType.Build;
import com.sydato.persistence.guide.GuideMenuItem;
import com.sydato.persistence.guide.GuideUtil;
import com.sydato.ui.component.filter.FilterActionButton;
import com.sydato.ui.component.filter.FilterBottomSheetDialog;
import com.sydato.ui.component.filter.FilterItem;
import com.sydato.ui.component.filter.InterestFilterItem;
import com.sydato.ui.util.ActionBarFilter;
import com.sydato.ui.util.MenuUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttendeesFragment extends ModuleFragment implements FilterBottomSheetDialog.Listener {
    /**
     * Kept so that changing the interest filter re-runs the search with the last text typed.
     */
    String lastSearchQuery;
    private ActionBarFilter searchFilter;

    private View attendeesView;
    private MenuItem searchMenuItem;

    private FilterActionButton filterButton;

    /**
     * Stops a second filter dialog from opening; every dialog callback sets it back to false.
     */
    private Boolean filterDialogShowing = false;

    /**
     * Starts as an empty set and is replaced by the set the filter dialog returns.
     */
    private Set<FilterItem> checkedInterests = Collections.emptySet();
    /**
     * Filled by loadInterests; while it is empty no filter button is added to the menu.
     */
    private List<FilterItem> interests = new ArrayList<>();

    /**
     * Forwards the search bar's expand, collapse and text changes to the attendees view, when that
     * view exists.
     */
    private ActionBarFilter.Listener actionBarFilterListener = new ActionBarFilter.Listener() {
        @Override
        public void collapse() {
            AttendeesView attendeesList = (AttendeesView) getView();
            if (attendeesList != null) {
                attendeesList.onAttendeeSearchFinished();
            }
        }

        @Override
        public void expand() {
            AttendeesView attendeesList = (AttendeesView) getView();
            if (attendeesList != null) {
                attendeesList.onAttendeeSearchStarted();
            }
        }

        @Override
        public void filter(String query) {
            lastSearchQuery = query;
            AttendeesView attendeesList = (AttendeesView) getView();
            if (attendeesList != null) {
                List<Integer> interestIds = new ArrayList<>();
                // The checked interests are turned into an int array, so ids 3 and 7 are sent as
                // {3, 7} together with the query.
                for (FilterItem filterItem : AttendeesFragment.this.checkedInterests) {
                    interestIds.add((int) filterItem.getId());
                }
                attendeesList.search(query, interestIds.stream().mapToInt(Integer::intValue).toArray());
            }
        }
    };

    /**
     * The options menu. Need to keep this object around so that we can
     * interact with it later (specifically, to show and hide the progress spinner)
     */
    private Menu optionsMenu;

    //region Life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is kept across configuration changes, so the loaded interests, the checked
        // filters and the last query survive them.
        setRetainInstance(true);

        setHasOptionsMenu(true);

        searchFilter = new ActionBarFilter(getContext(), R.string.SEARCH_ATTENDEES);
        searchFilter.setListener(actionBarFilterListener);

        // Started once for each fragment instance; the result arrives later through the listener.
        loadInterests();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.optionsMenu = menu;

        this.searchFilter.onCreateOptionsMenu(this.optionsMenu, inflater);

        // The item is looked up after searchFilter has added its items to the menu, and it is
        // handed to the view only if the view already exists.
        searchMenuItem = this.optionsMenu.findItem(R.id.no_action);

        AttendeesView attendeesView = (AttendeesView) getView();
        if (attendeesView != null) {
            attendeesView.setSearchMenuItem(searchMenuItem);
        }

        // The refresh item gets order 10 (Menu.NONE is 0), which places it after items with lower
        // order values.
        MenuUtil.buildMenuItem(
                optionsMenu,
                getContext(),
                R.id.refresh,
                Menu.NONE + 10,
                R.string.REFRESH,
                R.drawable.ic_refresh_24
        );

        // On the first menu build the interests are usually not loaded yet; the
        // invalidateOptionsMenu call in loadInterests rebuilds the menu and adds the button then.
        addInterestFilterButton(menu, inflater);

        if (Build.isLoginEnabled(getContext())) {
            // Menu rebuilds can reuse the same menu, so the avatar menu is inflated only if it is
            // not there already.
            if (this.optionsMenu.findItem(R.id.avatarMenu) == null) {
                inflater.inflate(R.menu.avatar_menu, this.optionsMenu);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);

        // Each menu build, including every rebuild after invalidation, asks the view for a refresh
        // without forcing it.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated once for each view of the fragment, as the retained instance outlives its
        // activity (onDestroyView drops it); the title is set on each inflation.
        if (attendeesView == null) {
            attendeesView = inflater.inflate(R.layout.view_attendees, container, false);

            setTitle();
        }
        return attendeesView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view belongs to the activity that is going; the next activity inflates its own.
        attendeesView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the register call in onResume, so load events stop once the fragment is paused.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);

        // Clears any spinner left over from a load that finished while the fragment was paused.
        setRefreshActionButtonState(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // The refresh item forces a reload, and the selection counts as handled.
            return refresh(true);
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Private methods

    private void addInterestFilterButton(Menu menu, MenuInflater inflater) {
        if (!interests.isEmpty()) {
            inflater.inflate(R.menu.filter_menu, menu);

            MenuItem filterItem = menu.findItem(R.id.track_filter);
            filterButton = (FilterActionButton) filterItem.getActionView();
            filterButton.setOnClickListener(view -> showFilterDialog());
        }
    }

    /**
     * An empty last query is sent as null, so only the interest ids narrow the list; the filter
     * button's badge then shows how many interests are checked.
     */
    private void filterInterests() {
        List<Integer> interestIds = new ArrayList<>();
        for (FilterItem filterItem : checkedInterests) {
            interestIds.add((int) filterItem.getId());
        }

        AttendeesView attendeesList = (AttendeesView) this.getView();
        if (attendeesList != null) {
            attendeesList.search(TextUtils.isEmpty(lastSearchQuery) ? null : lastSearchQuery, interestIds.stream().mapToInt(Integer::intValue).toArray());
        }
        filterButton.setFilterCount(checkedInterests.size(), true);
    }

    private void loadInterests() {
        Listener listener = new Listener() {
            @Override
            public void onInterestDataFetched(List<Interest> results) {
                // Each fetched interest is wrapped as a filter item and added to the list used by
                // the dialog.
                for (Interest interest : results) {
                    interests.add(new InterestFilterItem(interest));
                }

                Activity activity = getActivity();
                // The menu is rebuilt only if an activity is attached and not finishing, since the
                // fetch can finish after the user has left.
                if (activity != null && !activity.isFinishing()) {
                    activity.invalidateOptionsMenu();
                }
            }
        };

        new InterestHelper(getContext(), listener).execute();
    }

    private boolean refresh() {
        return this.refresh(false);
    }

    /**
     * Does nothing until the menu has been created; while refreshing, the refresh item's icon is
     * replaced by a progress layout, and setting the action view to null brings the icon back.
     */
    private void setRefreshActionButtonState(boolean refreshing) {
        if (optionsMenu == null) {
            return;
        }

        final MenuItem refreshItem = optionsMenu.findItem(R.id.refresh);
        if (refreshItem != null) {
            if (refreshing) {
                refreshItem.setActionView(R.layout.actionbar_progress);
            } else {
                refreshItem.setActionView(null);
            }
        }

    }

    private void setTitle() {
        // Uses the name of the first guide menu item with the "Attendees" purpose, and falls back
        // to the string resource when no item is found or its name is empty.
        List<GuideMenuItem> foundMenuItems = GuideUtil.getMenuItemsWithPurpose(getContext(), getGuide(), "Attendees");
        if (foundMenuItems == null || foundMenuItems.isEmpty() || foundMenuItems.get(0) == null || TextUtils.isEmpty(foundMenuItems.get(0).getName())) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getContext().getResources().getString(R.string.ATTENDEES));
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(foundMenuItems.get(0).getName());
        }
    }

    private void showFilterDialog() {
        if (!filterDialogShowing) {
            // The dialog gets the full interest list and the current selection, and reports back
            // through this fragment's listener methods.
            new FilterBottomSheetDialog(requireContext(), interests, checkedInterests, this).show();
            filterDialogShowing = true;
        }
    }

    //endregion

    //region FilterBottomSheetDialog.Listener

    @Override
    public void onFilterDialogDismissed() {
        filterDialogShowing = false;
    }

    @Override
    public void onFiltersCleared() {
        filterDialogShowing = false;
        // Clearing the set and then reapplying the filter keeps the text query but sends no
        // interest ids.
        checkedInterests.clear();
        filterInterests();
    }

    @Override
    public void onFiltersUpdated(Set<FilterItem> interests) {
        filterDialogShowing = false;
        // The dialog's set becomes the new selection and is applied right away, together with the
        // last query.
        checkedInterests = interests;
        filterInterests();
    }

    //endregion

    //region Event handlers
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AttendeesLoadedEvent ignoredEvent) {
        setRefreshActionButtonState(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AttendeesLoadStartedEvent ignoredEvent) {
        setRefreshActionButtonState(true);
    }

    /**
     * Always gives true, whether or not a view exists; force is passed on so that the refresh
     * item's forced reload can be told apart from the one made on each menu build.
     */
    private boolean refresh(boolean force) {
        AttendeesView attendeesList = (AttendeesView) this.getView();
        if (attendeesList != null) {
            attendeesList.refresh(force);
        }
        return true;
    }
    //endregion
}

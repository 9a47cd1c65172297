package com.sydato.attendees;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sydato.attendees.publicprofile.PublicProfileLauncher;
import com.sydato.models.Attendee;
import com.sydato.models.User;

/**
 * The two pages of the attendees screen: page 0 all attendees, page 1 the user's connections.
 */
public class AttendeesPagerAdapter extends PagerAdapter {
    private final Context context;
    private final AttendeesAdapterWithSuggestedConnections attendeesAdapter;
    private final AttendeesConnectionsAdapter connectionsAdapter;

    private AttendeesListContainerView attendeesListView;
    private AttendeesConnectionListContainerView attendeesConnectionListView;
    private ItemSelectedListener itemSelectedListener;

    public AttendeesPagerAdapter(Context context, PublicProfileLauncher.OnUserClickedCallback onUserClickedCallback) {
        this.context = context;
        PublicProfileLauncher.OnUserClickedCallback onItemSelected = user -> {
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected();
            }
            onUserClickedCallback.onUserClicked(user);
        };
        attendeesAdapter = new AttendeesAdapterWithSuggestedConnections(context, onItemSelected);
        connectionsAdapter = new AttendeesConnectionsAdapter(context, onItemSelected);
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public AttendeesListContainerView getAttendeesListView() {
        return attendeesListView;
    }

    public AttendeesConnectionListContainerView getAttendeesConnectionListView() {
        return attendeesConnectionListView;
    }

    public void updateAttendee(User user) {
        if (user instanceof Attendee) {
            attendeesAdapter.updateAttendee((Attendee) user);
            connectionsAdapter.updateAttendee((Attendee) user);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.ATTENDEES : R.string.CONNECTIONS);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View page;
        if (position == 0) {
            attendeesListView = (AttendeesListContainerView) inflater.inflate(R.layout.view_attendees_list, container, false);
            attendeesListView.setAdapter(attendeesAdapter);
            page = attendeesListView;
        } else {
            attendeesConnectionListView = (AttendeesConnectionListContainerView) inflater.inflate(R.layout.view_attendees_connections, container, false);
            attendeesConnectionListView.setAdapter(connectionsAdapter);
            page = attendeesConnectionListView;
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (object == attendeesListView) {
            attendeesListView = null;
        } else if (object == attendeesConnectionListView) {
            attendeesConnectionListView = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public interface ItemSelectedListener {
        void onItemSelected();
    }
}

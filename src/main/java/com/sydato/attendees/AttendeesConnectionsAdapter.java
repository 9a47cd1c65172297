package com.sydato.attendees;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sydato.attendees.event.AddConnectionsEvent;
import com.sydato.attendees.publicprofile.PublicProfileLauncher;
import com.sydato.models.Attendee;
import com.sydato.models.Connection;
import com.sydato.models.Invitation;
import com.sydato.ui.component.ComponentButton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The attendees the user is connected with.
 */
public class AttendeesConnectionsAdapter extends AttendeesAdapter {
    private final Set<Integer> connectedUserIds = new HashSet<>();

    public AttendeesConnectionsAdapter(Context context, PublicProfileLauncher.OnUserClickedCallback onUserClickedCallback) {
        super(context, onUserClickedCallback);
    }

    public void setAllItems(List<Attendee> attendees, List<Connection> connections, List<Invitation> invitations) {
        connectedUserIds.clear();
        if (connections != null) {
            for (Connection connection : connections) {
                connectedUserIds.add(connection.getUser());
            }
        }
        setAttendees(attendees);
        rebuild();
    }

    @Override
    public void updateAttendee(Attendee attendee) {
        if (attendee.getConnectionStatus() == Attendee.ConnectionStatus.ACTIVE) {
            connectedUserIds.add(attendee.getId());
        } else {
            connectedUserIds.remove(attendee.getId());
        }
        super.updateAttendee(attendee);
    }

    @Override
    protected boolean isListed(Attendee attendee) {
        return connectedUserIds.contains(attendee.getId());
    }

    @Override
    protected int getPersonViewType() {
        return AttendeeAdapterItem.VIEW_TYPE_CONNECTION;
    }

    @Override
    protected String getConnectionMethod() {
        return "connections_list";
    }

    @Override
    protected void bindEmptyView(TextView text, ComponentButton action) {
        if (isSearching()) {
            super.bindEmptyView(text, action);
        } else {
            text.setText(R.string.NO_CONNECTIONS);
            action.setText(R.string.ADD_CONNECTIONS);
            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(view -> new AddConnectionsEvent().post());
        }
    }
}

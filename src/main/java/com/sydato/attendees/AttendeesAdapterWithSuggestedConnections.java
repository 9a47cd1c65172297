package com.sydato.attendees;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.attendees.event.RecyclerViewItemAdded;
import com.sydato.attendees.publicprofile.PublicProfileLauncher;
import com.sydato.attendees.suggestedconnections.HideSuggestedConnectionViewEvent;
import com.sydato.attendees.suggestedconnections.SuggestedConnection;
import com.sydato.attendees.suggestedconnections.ViewHolderSuggestedConnection;
import com.sydato.models.Attendee;
import com.sydato.models.Connection;
import com.sydato.models.Invitation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All of a guide's attendees, led by the user's incoming connection requests and the suggested
 * connections carousel.
 */
public class AttendeesAdapterWithSuggestedConnections extends AttendeesAdapter {
    private List<SuggestedConnection> suggestedConnections = new ArrayList<>();

    public AttendeesAdapterWithSuggestedConnections(Context context,
                                                    PublicProfileLauncher.OnUserClickedCallback onUserClickedCallback) {
        super(context, onUserClickedCallback);
    }

    public void setAllItems(List<Attendee> attendees, List<Connection> connections, List<Invitation> invitations,
                            List<SuggestedConnection> suggestedConnections) {
        setAttendees(attendees);
        this.suggestedConnections = suggestedConnections != null ? suggestedConnections : new ArrayList<>();
        items.clear();
        if (!getIncomingRequests().isEmpty()) {
            items.add(new AttendeeAdapterItem(AttendeeAdapterItem.VIEW_TYPE_INCOMING_REQUESTS, null));
        }
        if (!this.suggestedConnections.isEmpty()) {
            items.add(new AttendeeAdapterItem(AttendeeAdapterItem.VIEW_TYPE_SUGGESTED_CONNECTIONS, null));
        }
        rebuild();
        if (!getLeadingItems().isEmpty()) {
            new RecyclerViewItemAdded().post();
        }
    }

    private List<Attendee> getIncomingRequests() {
        List<Attendee> incoming = new ArrayList<>();
        for (Attendee attendee : attendees) {
            if (attendee.getConnectionStatus() == Attendee.ConnectionStatus.INBOUND) {
                incoming.add(attendee);
            }
        }
        return incoming;
    }

    /**
     * The leading rows shown now, less the requests row once no request is left.
     */
    @Override
    protected List<AttendeeAdapterItem> getLeadingItems() {
        List<AttendeeAdapterItem> leading = new ArrayList<>();
        for (AttendeeAdapterItem item : items) {
            if (item.getViewType() < 6 && (item.getViewType() != AttendeeAdapterItem.VIEW_TYPE_INCOMING_REQUESTS
                    || !getIncomingRequests().isEmpty())) {
                leading.add(item);
            }
        }
        return leading;
    }

    public void refreshAttendeeAlertBanner() {
        rebuild();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == AttendeeAdapterItem.VIEW_TYPE_SUGGESTED_CONNECTIONS) {
            return new ViewHolderSuggestedConnection(parent);
        } else if (viewType == AttendeeAdapterItem.VIEW_TYPE_INCOMING_REQUESTS) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_incoming_requests, parent, false)) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderSuggestedConnection) {
            ((ViewHolderSuggestedConnection) holder).configure(suggestedConnections);
        } else if (holder.itemView instanceof IncomingRequestsView) {
            ((IncomingRequestsView) holder.itemView).setRequests(getIncomingRequests());
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * The carousel has nothing left to show: its row goes. Queued, as it comes while a row binds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(HideSuggestedConnectionViewEvent event) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getViewType() == AttendeeAdapterItem.VIEW_TYPE_SUGGESTED_CONNECTIONS) {
                removeItemsInRange(i, 1);
                return;
            }
        }
    }
}

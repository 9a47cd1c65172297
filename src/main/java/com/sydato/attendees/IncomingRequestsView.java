package com.sydato.attendees;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.attendees.publicprofile.PublicProfileLauncher;
import com.sydato.models.Attendee;

import dagger.hilt.android.AndroidEntryPoint;

import java.util.List;

import javax.inject.Inject;

/**
 * The connection requests the user has received, each with Accept and Decline; a tap on one opens
 * the sender's profile.
 */
@AndroidEntryPoint(LinearLayout.class)
public class IncomingRequestsView extends Hilt_IncomingRequestsView {
    @Inject
    PublicProfileLauncher publicProfileLauncher;

    private LinearLayout requests;

    public IncomingRequestsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        requests = findViewById(R.id.requests);
    }

    public void setRequests(List<Attendee> attendees) {
        ((TextView) findViewById(R.id.requestsTitle)).setText(
                getResources().getQuantityString(R.plurals.CONNECTION_REQUESTS, attendees.size(), attendees.size()));
        requests.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Attendee attendee : attendees) {
            AttendeeItemWithActionsView row = (AttendeeItemWithActionsView) inflater.inflate(R.layout.view_attendee_item, requests, false);
            row.setConnectionMethod("incoming_requests");
            row.setItem(attendee);
            row.setOnClickListener(view -> publicProfileLauncher.start(getContext(), attendee));
            requests.addView(row);
        }
    }
}

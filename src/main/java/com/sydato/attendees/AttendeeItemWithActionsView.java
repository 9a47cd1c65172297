/*
 * Adds inbound and outbound connection actions to an attendee row. Hilt injects the guide manager,
 * which decides at inflation whether either action view is shown. The connection method and each
 * new user are passed on to both action views, after the base row has bound the user's name, title
 * and avatar.
 */
package com.sydato.attendees;

import android.content.Context;
import android.util.AttributeSet;

import com.sydato.models.User;
import com.sydato.persistence.managers.CurrentGuideManager;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

@AndroidEntryPoint(AttendeeItemView.class)
public class AttendeeItemWithActionsView extends Hilt_AttendeeItemWithActionsView {
    @Inject CurrentGuideManager currentGuideManager;
    private InboundActionView inboundActionView;
    private AttendeeItemOutboundActionView outboundActionView;

    public AttendeeItemWithActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inboundActionView = findViewById(R.id.attendeeItemInboundActionView);
        outboundActionView = findViewById(R.id.attendeeItemOutboundActionView);

        // The injected manager is read here, so injection has to have happened by the time the
        // view finishes inflating; with connect turned off both action views are hidden, though
        // they are still refreshed by setItem.
        if (!currentGuideManager.isConnectEnabled()) {
            inboundActionView.setVisibility(GONE);
            outboundActionView.setVisibility(GONE);
        }
    }

    public void setConnectionMethod(String connectionMethod) {
        inboundActionView.setConnectionMethod(connectionMethod);
        outboundActionView.setConnectionMethod(connectionMethod);
    }

    /** {@inheritDoc} */
    @Override
    public void setItem(User user) {
        super.setItem(user);

        // Both action views are refreshed even when the user is null, while the base setItem
        // returns early for a null user.
        inboundActionView.refresh(user);
        outboundActionView.refresh(user);
    }
}

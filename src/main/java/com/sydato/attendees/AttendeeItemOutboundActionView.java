/*
 * Shows the outbound connection controls on an attendee row: a connect button, a cancel button for
 * a pending request, or a connected button that opens a message thread. setView first hides all
 * three and then shows at most one, chosen by the user's connection status. startLoading turns the
 * matching button into a spinner while a request runs, onLoadingSuccess hides both spinner buttons
 * and onLoadingFailure resets them. The base OutboundActionView supplies the user field, onAction
 * and the default connect-click handling, and this class adds a login and public-visibility check
 * before connecting.
 */
package com.sydato.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sydato.attendees.util.SendMessageUtil;
import com.sydato.models.Attendee;
import com.sydato.models.ThemeColor;
import com.sydato.models.User;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.rest.rest.RetrofitProvider;
import com.sydato.ui.component.ComponentButton;
import com.sydato.ui.component.SpinnerButtonLayout;
import com.sydato.ui.theme.AppTheme;
import com.sydato.ui.theme.AppThemeThemeable;

import org.greenrobot.eventbus.EventBus;

public class AttendeeItemOutboundActionView extends OutboundActionView implements AppThemeThemeable {

    private SpinnerButtonLayout connect;
    private SpinnerButtonLayout cancel;
    private ComponentButton connected;

    private NetworkingApi api = RetrofitProvider.newBuilderApi(NetworkingApi.class);

    /**
     * Starts as the color resource value and is replaced whenever applyTheme runs.
     */
    private int rowIconPrimary;

    public AttendeeItemOutboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        rowIconPrimary = ContextCompat.getColor(context, R.color.row_icon_primary);
    }

    /**
     * Matches by id against the global current user, and gives false when either user is null so
     * the row is not mistaken for the viewer's own.
     */
    private boolean isCurrentUser(User user) {
        User currentUser = GlobalsUtil.CURRENT_USER;
        return currentUser != null && user != null && currentUser.getId() == user.getId();
    }

    @Override
    public void applyTheme(AppTheme theme) {
        rowIconPrimary = theme.get(ThemeColor.ROW_ICON_PRIMARY);
    }

    /** {@inheritDoc} */
    @Override
    protected void onActionConnectClick() {
        // The checks run in order and stop at the first false one, so public visibility is only
        // looked up when a user is logged in and a guide id is set; the guide id is narrowed to
        // int for that lookup.
        if (BaseSessionState.getInstance().isUserLoggedIn() && GlobalsUtil.GUIDE_ID != 0 && CurrentUserPublicVisibilityEvents.getInstance().isPubliclyVisible((int) GlobalsUtil.GUIDE_ID)) {
            onAction();
        } else {
            // If the viewer is not publicly visible, an event asks for visibility to be turned on
            // (true), and the base class's connect handling still runs afterwards.
            EventBus.getDefault().post(new TogglePublicVisibilityEvent(true));
            super.onActionConnectClick();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        connect = findViewById(R.id.connectAction);
        connected = findViewById(R.id.connected);
        cancel = findViewById(R.id.cancelAction);

        // The connected button acts as a shortcut to messaging rather than a connection action.
        connected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(view);
            }
        });
    }

    @Override
    public void onLoadingFailure() {
        // A failed request turns both spinners back into their plain buttons so the user can
        // retry.
        cancel.reset();
        connect.reset();
    }

    @Override
    public void onLoadingSuccess() {
        // After a successful request both buttons are hidden; the row shows its new state on the
        // next setView.
        cancel.hide();
        connect.hide();
    }

    /**
     * Sends a message to the Attendee which user is viewing
     *
     * @param view
     */
    public void sendMessage(View view) {
        // Uses the user from the last setView together with the current guide id.
        SendMessageUtil.Companion.sendMessage(user.getId(), GlobalsUtil.GUIDE_ID, view.getContext());
    }

    /** {@inheritDoc} */
    @Override
    public void setView(User user) {

        // Stored before any of the early returns so that sendMessage and the base class still see
        // the latest user when no action is shown.
        this.user = user;

        // Everything is hidden first so a reused row never keeps the buttons of the user it showed
        // before.
        connect.hide();

        connected.setVisibility(GONE);

        cancel.hide();

        if (user == null || //no user so skip
                TextUtils.isEmpty(user.getLegacyUserId()) || //no user id
                user.getLegacyUserId().equals("unknown") || //unknown user id
                isCurrentUser(user)) { //current user should not see actions
            return;
        }

        // Users that are not Attendee instances, or that have no status, count as NONE and so get
        // the connect button.
        Attendee.ConnectionStatus connectionStatus = Attendee.ConnectionStatus.NONE;
        if (user instanceof Attendee && ((Attendee) user).getConnectionStatus() != null) {
            connectionStatus = ((Attendee) user).getConnectionStatus();
        }

        switch (connectionStatus) {
            case NONE:
                connect.show();
                break;
            case OUTBOUND:
                cancel.show();
                break;
            // No outbound control is shown for an incoming request.
            case INBOUND:
                break;
            case ACTIVE:
                connected.setVisibility(View.VISIBLE);
                break;
            default:
                connect.show();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void startLoading(Attendee.ConnectionStatus connectionStatus) {
        // Only NONE and OUTBOUND have a spinner button; the other statuses leave the row
        // unchanged.
        switch (connectionStatus) {
            case NONE:
                connect.startLoading();
                break;
            case OUTBOUND:
                cancel.startLoading();
                break;
            case ACTIVE:
            case INBOUND:
                break;
        }
    }
}

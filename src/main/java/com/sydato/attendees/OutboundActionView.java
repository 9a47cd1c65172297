package com.sydato.attendees;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.sydato.models.Attendee;
import com.sydato.models.Invitation;
import com.sydato.models.User;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.rest.rest.RetrofitProvider;
import com.sydato.util.ToastUtil;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's own side of a connection: invite the row's user (Connect) or withdraw the invitation
 * (Cancel). Subclasses show the controls for the current status.
 */
public abstract class OutboundActionView extends FrameLayout {
    protected User user;

    private String connectionMethod;

    public OutboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.connectAction).setOnClickListener(view -> onActionConnectClick());
        findViewById(R.id.cancelAction).setOnClickListener(view -> onAction());
    }

    /**
     * Connecting needs a signed-in user who is visible in the guide's attendee list: this asks for
     * whichever is missing.
     */
    protected void onActionConnectClick() {
        if (!BaseSessionState.getInstance().isUserLoggedIn()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.LOGIN_TO_CONNECT)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.CONNECT_NOT_VISIBLE)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Sends an invitation to the row's user, or withdraws the one already sent.
     */
    protected void onAction() {
        if (user == null) {
            return;
        }
        final Attendee.ConnectionStatus connectionStatus = getConnectionStatus();
        NetworkingApi api = RetrofitProvider.newBuilderApi(NetworkingApi.class);
        if (connectionStatus == Attendee.ConnectionStatus.NONE) {
            startLoading(connectionStatus);
            api.sendInvitation(new InvitationPayload(user.getId(), GlobalsUtil.GUIDE_ID, connectionMethod))
                    .enqueue(new Callback<Invitation>() {
                        @Override
                        public void onResponse(Call<Invitation> call, Response<Invitation> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                onConnectionChanged(Attendee.ConnectionStatus.OUTBOUND, response.body().getId());
                            } else {
                                onFailure(call, null);
                            }
                        }

                        @Override
                        public void onFailure(Call<Invitation> call, Throwable t) {
                            onLoadingFailure();
                            ToastUtil.showToastBottom(getContext(), R.string.ERROR);
                        }
                    });
        } else if (connectionStatus == Attendee.ConnectionStatus.OUTBOUND) {
            startLoading(connectionStatus);
            api.cancelInvitation(((Attendee) user).getInvitationId()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        onConnectionChanged(Attendee.ConnectionStatus.NONE, null);
                    } else {
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onLoadingFailure();
                    ToastUtil.showToastBottom(getContext(), R.string.ERROR);
                }
            });
        }
    }

    private Attendee.ConnectionStatus getConnectionStatus() {
        if (user instanceof Attendee && ((Attendee) user).getConnectionStatus() != null) {
            return ((Attendee) user).getConnectionStatus();
        }
        return Attendee.ConnectionStatus.NONE;
    }

    private void onConnectionChanged(Attendee.ConnectionStatus connectionStatus, Long invitationId) {
        if (user instanceof Attendee) {
            ((Attendee) user).setConnectionStatus(connectionStatus);
            ((Attendee) user).setInvitationId(invitationId);
        }
        onLoadingSuccess();
        setView(user);
        new ConnectionChangedEvent(user).post();
    }

    public abstract void onLoadingFailure();

    public abstract void onLoadingSuccess();

    public void refresh(User user) {
        setView(user);
    }

    public void setConnectionMethod(String connectionMethod) {
        this.connectionMethod = connectionMethod;
    }

    /**
     * Shows the controls for the user's connection status.
     */
    public abstract void setView(User user);

    public abstract void startLoading(Attendee.ConnectionStatus connectionStatus);
}

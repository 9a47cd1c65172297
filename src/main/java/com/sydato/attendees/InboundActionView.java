package com.sydato.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sydato.models.Attendee;
import com.sydato.models.Connection;
import com.sydato.models.User;
import com.sydato.rest.rest.RetrofitProvider;
import com.sydato.ui.component.SpinnerButtonLayout;
import com.sydato.util.ToastUtil;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The other side of a connection: accept or decline the invitation the row's user has sent.
 * Shown only while that invitation is pending.
 */
public class InboundActionView extends FrameLayout {
    private SpinnerButtonLayout accept;
    private SpinnerButtonLayout decline;

    private Attendee attendee;
    private String connectionMethod;

    public InboundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        accept = findViewById(R.id.acceptAction);
        decline = findViewById(R.id.declineAction);
        accept.setOnClickListener(view -> accept());
        decline.setOnClickListener(view -> decline());
    }

    public void setConnectionMethod(String connectionMethod) {
        this.connectionMethod = connectionMethod;
    }

    public void refresh(User user) {
        attendee = user instanceof Attendee ? (Attendee) user : null;
        boolean inbound = attendee != null && !TextUtils.isEmpty(attendee.getLegacyUserId())
                && attendee.getConnectionStatus() == Attendee.ConnectionStatus.INBOUND;
        if (inbound) {
            accept.show();
            decline.show();
        } else {
            accept.hide();
            decline.hide();
        }
    }

    private void accept() {
        final Attendee current = attendee;
        if (current == null) {
            return;
        }
        accept.startLoading();
        RetrofitProvider.newBuilderApi(NetworkingApi.class)
                .acceptInvitation(current.getInvitationId(), new AcceptInvitationPayload(connectionMethod))
                .enqueue(new Callback<Connection>() {
                    @Override
                    public void onResponse(Call<Connection> call, Response<Connection> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            current.setConnectionId(response.body().getId());
                            onConnectionChanged(current, Attendee.ConnectionStatus.ACTIVE);
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<Connection> call, Throwable t) {
                        accept.reset();
                        ToastUtil.showToastBottom(getContext(), R.string.ERROR);
                    }
                });
    }

    private void decline() {
        final Attendee current = attendee;
        if (current == null) {
            return;
        }
        decline.startLoading();
        RetrofitProvider.newBuilderApi(NetworkingApi.class).cancelInvitation(current.getInvitationId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            onConnectionChanged(current, Attendee.ConnectionStatus.NONE);
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        decline.reset();
                        ToastUtil.showToastBottom(getContext(), R.string.ERROR);
                    }
                });
    }

    private void onConnectionChanged(Attendee current, Attendee.ConnectionStatus connectionStatus) {
        current.setConnectionStatus(connectionStatus);
        current.setInvitationId(null);
        accept.reset();
        decline.reset();
        refresh(current);
        new ConnectionChangedEvent(current).post();
    }
}

/*
 * Shows the signed-in user's avatar in a toolbar and keeps it current. It refreshes on attach,
 * listens for user-updated events on the main thread while attached, and opens chat or chat login
 * when tapped.
 */
package com.sydato.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;
import com.sydato.android.R;
import com.sydato.android.app.activity.LoginForChatActivity;
import com.sydato.chat.conversationlist.ConversationListActivity;
import com.sydato.models.User;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.ui.util.ActionBarUtil;
import com.sydato.util.eventbus.CurrentUserUpdatedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** The signed-in user's avatar in a toolbar. */
public class CurrentUserView extends AppCompatImageView {

    public CurrentUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ic_avatar_placeholder);
        // A signed-in user's avatar opens their messages; signed out, it asks to log in to chat.
        setOnClickListener(view -> {
            // The user is read at tap time, so a sign-in after the view was made is honoured.
            if (GlobalsUtil.CURRENT_USER != null) {
                getContext().startActivity(ConversationListActivity.makeIntent(getContext()));
            } else {
                getContext().startActivity(LoginForChatActivity.getIntent(getContext()));
            }
        });
    }

    /** The signed-in user's picture (or initial), as the drawer footer shows it; signed out, the placeholder. */
    private void refresh() {
        User user = GlobalsUtil.CURRENT_USER;
        // Cancelling first keeps a pending load for the previous user from replacing the
        // placeholder.
        Picasso.with(getContext()).cancelRequest(this);
        if (user == null) {
            setImageResource(R.drawable.ic_avatar_placeholder);
        } else {
            ActionBarUtil.setAvatarThumbnail(getContext(), this, user.getAvatar(), user.getFirstName(), true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshing on attach covers updates posted while detached, when no events were received.
        refresh();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach keeps the bus from holding the view after it leaves the screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode lets refresh touch the view whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CurrentUserUpdatedEvent event) {
        refresh();
    }
}

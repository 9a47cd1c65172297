package com.sydato.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.sydato.android.R;
import com.sydato.android.app.activity.LoginForChatActivity;
import com.sydato.chat.conversationlist.ConversationListActivity;
import com.sydato.persistence.util.GlobalsUtil;

/** The signed-in user's avatar in a toolbar. */
public class CurrentUserView extends AppCompatImageView {

    public CurrentUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ic_avatar_placeholder);
        // A signed-in user's avatar opens their messages; signed out, it asks to log in to chat.
        setOnClickListener(view -> {
            if (GlobalsUtil.CURRENT_USER != null) {
                getContext().startActivity(ConversationListActivity.makeIntent(getContext()));
            } else {
                getContext().startActivity(LoginForChatActivity.getIntent(getContext()));
            }
        });
    }
}

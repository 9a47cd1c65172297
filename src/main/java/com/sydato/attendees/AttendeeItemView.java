/*
 * Binds one user to a list row: the name, a title line made from position and company, and an
 * avatar thumbnail. onFinishInflate looks up the child views and decides once whether smaller
 * avatar images are loaded, and setItem reuses both for each user it is given. Subclasses extend
 * setItem and can use the stored ItemActionListener.
 */
package com.sydato.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.models.User;
import com.sydato.models.util.UserUtil;
import com.sydato.ui.themeable.ChameleonGBLinearLayout;
import com.sydato.ui.util.ActionBarUtil;
import com.sydato.util.DisplayUtil;
import com.sydato.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class AttendeeItemView extends ChameleonGBLinearLayout {
    /**
     * Set in onFinishInflate and passed to every avatar load made by setItem.
     */
    protected boolean loadSmallImage = false;

    protected TextView nameView;
    protected TextView titleView;
    protected ImageView avatarView;
    /**
     * Stored for subclasses; this class never calls it.
     */
    protected ItemActionListener itemActionListener;

    public AttendeeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Position and company are joined with a comma and a space when present, so "Lead" and "Orbit"
     * give "Lead, Orbit" and a position alone gives "Lead"; if both are empty or there is no app
     * profile, the title line is hidden.
     */
    private void setTitleView(User user) {
        if (user == null) {
            return;
        }
        List<String> metadata = new ArrayList<String>();
        if (user.getAppProfile() != null) {
            if (!TextUtils.isEmpty(user.getAppProfile().getPosition())) {
                metadata.add(user.getAppProfile().getPosition());
            }

            if (!TextUtils.isEmpty(user.getAppProfile().getCompany())) {
                metadata.add(user.getAppProfile().getCompany());
            }
        }
        if (!metadata.isEmpty()) {
            titleView.setText(TextUtils.join(", ", metadata));
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the network and display checks and the view lookups are skipped, so
        // the fields stay null.
        if (isInEditMode()) {
            return;
        }

        // Small images are used unless the connection is fast and the display is extra-high
        // density: a fast connection on a lower-density screen still gives true.
        loadSmallImage = !NetworkUtil.isConnectedFast(getContext()) ||
                !DisplayUtil.isXHighDensityDisplay(getContext());

        nameView = findViewById(R.id.name);
        titleView = findViewById(R.id.title);
        avatarView = findViewById(R.id.avatar);
    }

    @SuppressWarnings("ConstantConditions")
    public void setItem(User user) {
        // A null user leaves whatever the row showed before.
        if (user == null) {
            return;
        }

        nameView.setText(UserUtil.getName(getContext(), user.getFirstName(), user.getLastName()));

        setTitleView(user);

        ActionBarUtil.setAvatarThumbnail(getContext(), avatarView, user.getAvatar(), user.getFirstName(), loadSmallImage);

    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }


    //region Inner classes/interfaces
    public interface ItemActionListener {
        void onError();
        void onSuccess();
    }
    //endregion
}

/*
 * A screen that receives a User serialized into its launch intent and shows it in one
 * AttendeeItemWithActionsView. getIntent writes the extra under KEY_USER and onCreate reads it
 * back under the same key, so the two must stay in step. The user's name becomes the screen title.
 */
package com.sydato.attendees.publicprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sydato.attendees.AttendeeItemWithActionsView;
import com.sydato.attendees.R;
import com.sydato.models.User;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * A user's public profile: name, position and company, avatar, and the connection actions.
 */
@AndroidEntryPoint(AppCompatActivity.class)
public class PublicProfileActivity extends Hilt_PublicProfileActivity {
    private static final String KEY_USER = "user";

    public static Intent getIntent(Context context, User user) {
        return new Intent(context, PublicProfileActivity.class).putExtra(KEY_USER, user);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find publicProfile.
        setContentView(R.layout.activity_public_profile);

        // Precondition: the activity was started with an intent from getIntent, so the extra is
        // present and is a User.
        User user = (User) getIntent().getSerializableExtra(KEY_USER);
        setTitle(user.getName(this));
        AttendeeItemWithActionsView profile = findViewById(R.id.publicProfile);
        profile.setConnectionMethod("public_profile");
        profile.setItem(user);
    }
}

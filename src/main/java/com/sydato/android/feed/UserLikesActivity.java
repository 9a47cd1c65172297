/*
 * start puts the WhoLiked in as a Serializable extra, and onCreate reads it back the same way. The
 * activity must therefore be launched through start or with an extra under that key. onCreate
 * copies the users once into a local list, dropping those whose legacy user id is "unknown". The
 * anonymous adapter binds that list, which never changes afterwards.
 */
package com.sydato.android.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydato.android.R;
import com.sydato.attendees.AttendeeItemView;
import com.sydato.attendees.ViewHolderUser;
import com.sydato.models.User;
import com.sydato.models.WhoLiked;

import java.util.ArrayList;
import java.util.List;

/** Everyone the server names as liking a post or photo. */
public class UserLikesActivity extends AppCompatActivity {
    private static final String KEY_WHO_LIKED = "whoLiked";

    public static void start(Context context, WhoLiked whoLiked) {
        context.startActivity(new Intent(context, UserLikesActivity.class).putExtra(KEY_WHO_LIKED, whoLiked));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_likes);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The toolbar set on the line before makes the action bar non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.LIKES);

        List<User> users = new ArrayList<>();
        WhoLiked whoLiked = (WhoLiked) getIntent().getSerializableExtra(KEY_WHO_LIKED);
        for (User user : whoLiked.getUserList()) {
            // Example: three likers, one with legacy id "unknown", show as two rows.
            if (!"unknown".equals(user.getLegacyUserId())) {
                users.add(user);
            }
        }
        RecyclerView list = findViewById(R.id.userLikesList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<ViewHolderUser>() {
            @NonNull
            @Override
            public ViewHolderUser onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolderUser(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_user_like_item, parent, false));
            }

            // Each row's root view from view_user_like_item is cast to AttendeeItemView, so that
            // layout's root must be one.
            @Override
            public void onBindViewHolder(@NonNull ViewHolderUser holder, int position) {
                ((AttendeeItemView) holder.itemView).setItem(users.get(position));
            }

            @Override
            public int getItemCount() {
                return users.size();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up arrow just finishes, returning to whatever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

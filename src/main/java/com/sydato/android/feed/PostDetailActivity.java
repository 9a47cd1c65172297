/*
 * Shows one feed item, either a feed card or, when no card is passed, an album photo, with its
 * author row, content, like button, row of liker avatars and comment list, and lets the user
 * comment, like, copy, report or delete it. onCreate reads the item from the intent extras and
 * binds views, theme colours and listeners. onResume fills the header for the item's type, then
 * loads comments and likers through Retrofit callbacks, which skip the request when the cache
 * timestamps are under a minute old. onResume also registers for EventBus FeedEvents, and onPause
 * unregisters them. Id, content-type and liked-object helpers all check feedCard before
 * albumPhoto, so those two fields decide every request and cache key. The screen sets the shared
 * GlobalsUtil.CURRENT_SESSION_ID from the extras and resets it on pause.
 */
package com.sydato.android.feed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sydato.android.R;
import com.sydato.android.feed.ui.CommentsAdapter;
import com.sydato.android.feed.ui.FeedViewHelper;
import com.sydato.android.feed.ui.UserAvatarRecyclerViewAdapter;
import com.sydato.android.feed.ui.ViewHolderUserAvatar;
import com.sydato.android.feed.ui.animation.UserAvatarWhoLikedAnimator;
import com.sydato.android.home.feed.view.ImageSetImageView;
import com.sydato.android.home.view.GuideIconView;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.PhotoEvent;
import com.sydato.android.registration.LoginActivity;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.api.LikeApi;
import com.sydato.android.rest.payload.PostingPayload;
import com.sydato.android.rest.response.GetCommentsResponse;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.FeedUtil;
import com.sydato.android.util.LikeUtil;
import com.sydato.android.util.PhotoUtil;
import com.sydato.android.util.SSOUtil;
import com.sydato.android.util.ViewUtils;
import com.sydato.attendees.publicprofile.PublicProfileLauncher;
import com.sydato.models.AlbumPhoto;
import com.sydato.models.Attendee;
import com.sydato.models.NaturalKey;
import com.sydato.models.ThemeColor;
import com.sydato.models.User;
import com.sydato.models.WhoLiked;
import com.sydato.models.feed.Photo;
import com.sydato.models.feed.card.AdminPost;
import com.sydato.models.feed.card.Comment;
import com.sydato.models.feed.card.FeedCard;
import com.sydato.models.feed.card.LeaderboardSnapshot;
import com.sydato.models.feed.card.Post;
import com.sydato.models.feed.card.Posting;
import com.sydato.models.feed.card.Sponsor;
import com.sydato.module_common.ActivityDelegate;
import com.sydato.module_common.activity.GuideActivity;
import com.sydato.module_common.activity.ObservableActivity;
import com.sydato.persistence.BaseSessionState;
import com.sydato.persistence.buildType.Build;
import com.sydato.persistence.cache.FeedCache;
import com.sydato.persistence.cache.FeedSessionDiscussionCache;
import com.sydato.persistence.cache.WhoLikedCache;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.rest.rest.RetrofitProvider;
import com.sydato.ui.component.ComponentButton;
import com.sydato.ui.component.ComponentSpinner;
import com.sydato.ui.component.DateTimeTextView;
import com.sydato.ui.util.ActionBarUtil;
import com.sydato.ui.util.CircleTransformation;
import com.sydato.ui.util.ColorUtil;
import com.sydato.ui.util.DrawableUtil;
import com.sydato.util.KeyboardUtil;
import com.sydato.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Because the Hilt entry point is based on GuideActivity, inherited members such as currentTheme
 * and activityObservable are available to onCreate, and publicProfileLauncher is injected before
 * the onCreate body uses it.
 */
@AndroidEntryPoint(GuideActivity.class)
public class PostDetailActivity extends Hilt_PostDetailActivity {

    /**
     * Set to 15 minutes in the static block. An item newer than this shows the JUST_NOW string,
     * and older ones show a relative time span.
     */
    private static final long JUST_NOW_THRESHOLD;
    /**
     * One minute. shouldUpdateComments applies it to both the session discussion cache and the
     * feed cache.
     */
    private static final long SESSION_COMMENT_UPDATE_INTERVAL_MS;
    /**
     * One minute. shouldUpdateUserLikes compares it with whoLikedCache's last check time for the
     * current id.
     */
    private static final long POST_LIKE_UPDATE_INTERVAL_MS;
    /**
     * Passed to LoginActivity.startForResult and to the SSO check. Both onActivityResult and
     * activityObserver match on this code after a successful login.
     */
    public static final int LOGIN_REQUEST_CODE_COMMENT = 10;

    /**
     * Boolean extra. When true, onCreate opens the keyboard if posting is allowed and the user is
     * logged in.
     */
    public static final String KEY_IS_POSTING_COMMENT = "isPostingComment";
    /**
     * Long extra copied into GlobalsUtil.CURRENT_SESSION_ID, which defaults to -1. Any other value
     * creates the session discussion cache.
     */
    public static final String KEY_SESSION_ID = "sessionId";
    /**
     * Applied to postImageView only when the card is a Sponsor.
     */
    private static final float SPONSOR_ASPECT_RATIO = 1.44f;
    /**
     * Parcelable extras. When the card is null, the screen works from the album photo instead.
     */
    public static final String KEY_FEED_CARD = "feedCard";
    public static final String KEY_ALBUM_PHOTO = "albumPhoto";

    /**
     * Opens a public profile from the author row, the comment authors, the liker avatars and the
     * card content helper.
     */
    @Inject
    PublicProfileLauncher publicProfileLauncher;

    /**
     * Every helper checks feedCard first and only falls back to albumPhoto when it is null. With
     * neither set, addComment and onOptionsItemSelected return early and onResume skips loading.
     */
    private FeedCard feedCard;
    private AlbumPhoto albumPhoto;
    /**
     * The same object as this, held as ObservableActivity for observer registration and passed to
     * the SSO and blocked-user helpers.
     */
    private ObservableActivity activity;

    private View loadingOverlayComments;
    private TextView titleView;
    private TextView subtitleView;
    private RecyclerView userLikesRecyclerView;
    private DateTimeTextView postTimeStampView;
    private ComponentButton postLikeButton;
    /**
     * The last list given to setUserLikes, possibly padded with "unknown" placeholders. It is
     * handed to UserLikesActivity when a numbered avatar is tapped.
     */
    private WhoLiked whoLiked;
    private EditText commentTextView;
    private CommentsAdapter commentsAdapter;
    private RecyclerView commentsRecyclerView;
    /**
     * A dialog spinner with a single COPY entry, opened by a long press on the post container.
     */
    private ComponentSpinner copySpinner;
    /**
     * Stores liker lists and a last-checked timestamp per post id, which decide whether
     * loadUserLikes fetches or reuses.
     */
    private WhoLikedCache whoLikedCache;
    private UserAvatarRecyclerViewAdapter userLikesAdapter;
    private ImageView postCommentSubmitIconView;
    private ImageSetImageView postImageView;
    private View authorRow;

    /**
     * This and the following colours are resolved once in onCreate, from currentTheme or from
     * colour resources when it is null. Listeners that run later, such as the text watcher, read
     * these fields.
     */
    @ColorInt
    private int footerBgd;

    @ColorInt
    private int footerTextMain;

    @ColorInt
    private int footerIconSecondary;

    @ColorInt
    private int footerIconPrimary;

    @ColorInt
    private int appBgd;

    @ColorInt
    private int navbarIconPrimary;

    private ImageView circularAvatar;
    private GuideIconView adminAvatar;
    private View scrollView;
    private ImageView postCommentIconView;
    private TextView postCommentCountView;
    private TextView characterCount;
    private View addCommentContainer;
    private Toolbar toolbar;

    /**
     * Both built in onCreate. feedApi serves loadComments and addComment, and likeApi serves
     * loadUserLikes.
     */
    private FeedApi feedApi;
    private LikeApi likeApi;

    /**
     * feedCache is always created in onCreate. feedSessionDiscussionCache exists only when a
     * session id other than -1 was passed, so it stays null otherwise and is null-checked at each
     * use.
     */
    private FeedCache feedCache;
    private FeedSessionDiscussionCache feedSessionDiscussionCache;

    /**
     * Maps the tapped avatar to its adapter item. A numbered avatar opens the full liker list with
     * whoLiked, and a real legacy id opens that attendee's profile. Placeholders added by
     * setUserLikes carry "unknown", so tapping them does nothing.
     */
    private View.OnClickListener userLikesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int itemPosition = userLikesRecyclerView.getChildAdapterPosition(v);
            if (userLikesAdapter.getItem(itemPosition) != null &&
                    ViewHolderUserAvatar.isNumberedAvatar(userLikesAdapter.getItem(itemPosition).getLegacyUserId())) {
                // Open the who liked screen.
                UserLikesActivity.start(v.getContext(), whoLiked);
            } else if (userLikesAdapter.getItem(itemPosition) != null && !TextUtils.isEmpty(userLikesAdapter.getItem(itemPosition).getLegacyUserId()) &&
                    !userLikesAdapter.getItem(itemPosition).getLegacyUserId().equals("unknown")) {
                //open attendee profile
                publicProfileLauncher.start(v.getContext(), userLikesAdapter.getItem(itemPosition));
            }
        }
    };

    /**
     * On success with a body, the handler appends the comment, recounts, stamps the feed cache,
     * hides the keyboard and clears the input. For a card it also refreshes the cached card,
     * broadcasts UPDATED_POST and tracks the comment.
     */
    private Callback<Comment> createCommentCallback = new Callback<Comment>() {
        @Override
        public void onResponse(Call<Comment> call, Response<Comment> response) {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    Comment comment = response.body();
                    // The count is read from the adapter after the add, so it includes the new
                    // comment; for example, 3 becomes 4.
                    commentsAdapter.addItem(comment);
                    updateCommentCount(commentsAdapter.getItemCount());
                    feedCache.updateLastTimeChecked();
                    KeyboardUtil.hideKeyboard(getApplicationContext(), commentTextView);
                    commentTextView.setText("");
                    // Album photos have no card, so they skip the feed cache update, the event and
                    // the tracking.
                    if (feedCard != null) {
                        FeedUtil.updateFeedCache(getApplicationContext(),feedCard);
                        EventBus.getDefault().post(new FeedEvent(feedCard, FeedEvent.EventType.UPDATED_POST));
                        FeedUtil.trackCreatedComment(comment.getObjectId(), comment.getId());
                    }
                } else {
                    ToastUtil.showToastBottom(getApplicationContext(), R.string.ERROR);
                }
                // The send icon is enabled again on every outcome because addComment turns it off
                // before enqueueing the request.
                postCommentSubmitIconView.setEnabled(true);
            } else {
                // A 403 response shows the blocked-user message. Any other failure code goes to
                // the SSO check with the comment login request code, then the server message is
                // shown in a toast.
                if (response.code()==403) {
                    FeedUtil.displayBlockedUserMessage(activity);
                    postCommentSubmitIconView.setEnabled(true);
                } else {
                    SSOUtil.getInstance().checkAndInitiateSSOLogin(response.code(), activity, getApplicationContext(), LOGIN_REQUEST_CODE_COMMENT);
                    Toast.makeText(PostDetailActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                    postCommentSubmitIconView.setEnabled(true);
                }
            }
        }

        @Override
        public void onFailure(Call<Comment> call, Throwable t) {
            // Network or conversion failure: the error text is shown and the send icon is enabled
            // again.
            Toast.makeText(PostDetailActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            postCommentSubmitIconView.setEnabled(true);
        }
    };

    /**
     * Replaces the adapter contents with the server list and takes the count from that list. For a
     * Posting it also stores the list on the card and refreshes both caches.
     */
    private Callback<GetCommentsResponse> getCommentsCallback = new Callback<GetCommentsResponse>() {
        @Override
        public void onResponse(Call<GetCommentsResponse> call, Response<GetCommentsResponse> response) {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    GetCommentsResponse commentsResponse = response.body();
                    List<Comment> comments = commentsResponse.getComments();
                    commentsAdapter.setAllItems(comments);
                    updateCommentCount(comments.size());

                    // Album photos and non-Posting cards write no cache timestamp, so their next
                    // load is decided only by shouldUpdateComments' other terms.
                    if (feedCard != null && feedCard instanceof Posting) {
                        ((Posting)feedCard).setComments(comments);

                        if (feedSessionDiscussionCache != null) {
                            // For photo posts getCurrentPostId gives the photo id, so the
                            // timestamp is stored under the same id that shouldUpdateComments
                            // reads.
                            feedSessionDiscussionCache.updateLastTimeCommentsUpdated(getCurrentPostId());
                            feedSessionDiscussionCache.write(feedCard);
                        }

                        if (feedCache != null) {
                            FeedUtil.updateFeedCache(getApplicationContext(), feedCard);
                            feedCache.updateLastTimeCommentsUpdated(getCurrentPostId());
                        }
                    }
                } else {
                    ToastUtil.showToastBottom(getApplicationContext(), R.string.ERROR);
                }

            } else {
                Toast.makeText(PostDetailActivity.this, response.message(), Toast.LENGTH_SHORT).show();
            }
            // Reached after success, an empty body and error codes alike. onFailure hides the
            // overlay too, so the spinner never stays up.
            loadingOverlayComments.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Call<GetCommentsResponse> call, Throwable t) {
            loadingOverlayComments.setVisibility(View.GONE);
            Toast.makeText(PostDetailActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Stamps the response with this screen's content type and id, shows it, then stamps and writes
     * whoLikedCache. A successful response with no body changes nothing.
     */
    private Callback<WhoLiked> getWhoLikedCallback = new Callback<WhoLiked>() {
        @Override
        public void onResponse(Call<WhoLiked> call, Response<WhoLiked> response) {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    WhoLiked usersLiked = response.body();
                    usersLiked.setContentType(getCurrentObjectContentType());
                    usersLiked.setObjectId(getCurrentPostId());
                    setUserLikes(usersLiked);

                    if (whoLikedCache != null) {
                        // The timestamp is written before the list. Within the next minute
                        // shouldUpdateUserLikes returns false and the list is read from this
                        // cache.
                        whoLikedCache.updateLastTimeChecked(getCurrentPostId());
                        whoLikedCache.write(usersLiked);
                    }
                }
            } else {
                Toast.makeText(PostDetailActivity.this, response.message(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<WhoLiked> call, Throwable t) {
            Toast.makeText(PostDetailActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Overshoot tension and a 500 ms duration used for add, remove, move and change animations on
     * the liker row.
     */
    private static final float POST_LIKE_ANIMATION_OVERSHOOT_TENSION = 1.0f;
    private static final int POST_LIKE_ANIMATION_DURATION_MS = 500;

    static {
        // TimeUnit conversion: 15 minutes is 900000 ms and one minute is 60000 ms.
        JUST_NOW_THRESHOLD = TimeUnit.MINUTES.toMillis(15);
        SESSION_COMMENT_UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
        POST_LIKE_UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    }

    /**
     * After a successful login for the comment request, the like button re-reads the liked state
     * and the keyboard opens if posting is allowed. The pending comment itself is sent by
     * activityObserver. Every other result is ignored, and super always runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case LOGIN_REQUEST_CODE_COMMENT:
                    updatePostLikeButton();
                    if (!isUserPostingDisabled()) {
                        deployKeyboard();
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;
        // Registered for the screen's whole life: a login result arrives before onResume.
        activity.activityObservable.register(activityObserver);

        // Six colours come from the active theme when there is one, otherwise from the matching
        // colour resources.
        if (currentTheme != null) {
            footerIconPrimary = currentTheme.get(ThemeColor.FOOTER_ICON_PRIMARY);
            footerIconSecondary = currentTheme.get(ThemeColor.FOOTER_ICON_SECONDARY);
            navbarIconPrimary = currentTheme.get(ThemeColor.NAVBAR_ICON_PRIMARY);
            footerTextMain = currentTheme.get(ThemeColor.FOOTER_TEXT_MAIN);
            footerBgd = currentTheme.get(ThemeColor.FOOTER_BGD);
            appBgd = currentTheme.get(ThemeColor.APP_BGD);
        } else {
            footerIconPrimary = ContextCompat.getColor(this, R.color.footer_icon_primary);
            footerIconSecondary = ContextCompat.getColor(this, R.color.footer_icon_secondary);
            navbarIconPrimary = ContextCompat.getColor(this, R.color.navbar_icon_primary);
            footerTextMain = ContextCompat.getColor(this, R.color.footer_text_main);
            footerBgd = ContextCompat.getColor(this, R.color.footer_bgd);
            appBgd = ContextCompat.getColor(this, R.color.app_bgd);
        }

        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.post_details);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Starts empty, so an album photo, or a card whose type is not matched below, starts with
        // no comments. Album photo comments arrive only through loadComments.
        List<Comment> comments = new ArrayList<>();
        boolean isPostingComment = false;

        addCommentContainer = findViewById(R.id.addCommentContainer);

        // The toolbar id comes from the chat module's resources, not this module's R.
        toolbar = findViewById(com.sydato.chat.R.id.toolbar);

        scrollView = findViewById(R.id.postDetailsScrollView);

        circularAvatar = findViewById(R.id.postDetailCircularAvatar);
        adminAvatar = findViewById(R.id.postDetailAvatar);
        titleView = findViewById(R.id.postDetailTitle);
        subtitleView = findViewById(R.id.postDetailSubtitle);
        postTimeStampView = findViewById(R.id.postDetailTime);
        postLikeButton = findViewById(R.id.postDetailLikeButton);
        commentTextView = findViewById(R.id.postDetailCommentText);
        postCommentSubmitIconView = findViewById(R.id.postDetailSendIcon);
        userLikesRecyclerView = findViewById(R.id.postDetailLikesRecyclerView);
        postCommentCountView = findViewById(R.id.postDetailCommentCountText);

        loadingOverlayComments = findViewById(R.id.loadingOverlayPostDetailComments);
        commentsRecyclerView = findViewById(R.id.post_comments_recycler_view);
        postCommentIconView = findViewById(R.id.postDetailCommentIcon);
        characterCount = findViewById(R.id.postDetailTextCount);

        postImageView = findViewById(R.id.feedCardImage);

        authorRow = findViewById(R.id.postDetailAuthorRow);
        findViewById(R.id.postDetails).setBackgroundColor(appBgd);

        // Without extras, the card, photo and posting flag keep their defaults and the global
        // session id keeps its previous value.
        if (extras != null) {
            this.feedCard = extras.getParcelable(KEY_FEED_CARD);
            albumPhoto = extras.getParcelable(KEY_ALBUM_PHOTO);
            isPostingComment = extras.getBoolean(KEY_IS_POSTING_COMMENT);

            // Each card type supplies its own embedded comments. Only a Post makes the author row
            // open the author's profile.
            if (feedCard != null) {
                if (feedCard instanceof Post) {
                    Post post = (Post) feedCard;
                    comments = post != null ? post.getComments() : null;

                    authorRow.setOnClickListener(view -> publicProfileLauncher.start(view.getContext(), post.getAuthor()));
                } else if (feedCard instanceof AdminPost) {
                    AdminPost post = (AdminPost) feedCard;
                    comments = post != null ? post.getComments() : null;
                } else if (feedCard instanceof Sponsor) {
                    Sponsor post = (Sponsor) feedCard;
                    comments = post != null ? post.getComments() : null;
                } else if (feedCard instanceof LeaderboardSnapshot) {
                    LeaderboardSnapshot post = (LeaderboardSnapshot) feedCard;
                    comments = post != null ? post.getComments() : null;
                }
            } else {
                // No card: the author row opens the album photo author's profile, but only when
                // that author is present.
                if (albumPhoto != null && albumPhoto.getAuthor() != null) {
                    authorRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            publicProfileLauncher.start(view.getContext(), albumPhoto.getAuthor());
                        }
                    });
                }
            }

            // The shared global is read right below to decide on the session cache, and onPause
            // resets it to -1.
            GlobalsUtil.CURRENT_SESSION_ID = extras.getLong(KEY_SESSION_ID, -1l);
        }

        // Installs the toolbar as the support action bar; the navigation item is described as BACK
        // for accessibility.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationContentDescription(R.string.BACK);
        }

        feedCache = new FeedCache(getApplicationContext(),GlobalsUtil.GUIDE.getProductIdentifier());
        // -1 means no session, so no discussion cache is created.
        if (GlobalsUtil.CURRENT_SESSION_ID != -1) {
            feedSessionDiscussionCache = new FeedSessionDiscussionCache(this, GlobalsUtil.GUIDE.getProductIdentifier(), GlobalsUtil.CURRENT_SESSION_ID);
        }

        // Tapping the heart calls LikeUtil.like on the current object, passing true for album
        // photos. The button text and liker row change when a LIKED or UNLIKED FeedEvent reaches
        // onEvent.
        VectorDrawableCompat heartIcon = DrawableUtil.createVectorDrawable(this, R.drawable.ic_heart_24);
        postLikeButton.setCompoundDrawablesWithIntrinsicBounds(heartIcon, null, null, null);
        postLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LikeUtil.like(view, getCurrentObject(), null, null, albumPhoto != null);
            }
        });

        // The product identifier falls back to null when no guide is loaded.
        whoLikedCache = new WhoLikedCache(this, GlobalsUtil.GUIDE != null ? GlobalsUtil.GUIDE.getProductIdentifier() : null);
        // A horizontal layout that refuses horizontal scrolling. The adapter's set, add and remove
        // calls receive the row width.
        userLikesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        userLikesRecyclerView.setHasFixedSize(true);

        // Liker avatars animate with an overshoot interpolator, and all four animation types use
        // the same duration.
        userLikesRecyclerView.setItemAnimator(new UserAvatarWhoLikedAnimator(this, new OvershootInterpolator(POST_LIKE_ANIMATION_OVERSHOOT_TENSION)));
        userLikesRecyclerView.getItemAnimator().setAddDuration(POST_LIKE_ANIMATION_DURATION_MS);
        userLikesRecyclerView.getItemAnimator().setRemoveDuration(POST_LIKE_ANIMATION_DURATION_MS);
        userLikesRecyclerView.getItemAnimator().setMoveDuration(POST_LIKE_ANIMATION_DURATION_MS);
        userLikesRecyclerView.getItemAnimator().setChangeDuration(POST_LIKE_ANIMATION_DURATION_MS);
        userLikesAdapter = new UserAvatarRecyclerViewAdapter(this, userLikesClickListener);
        userLikesRecyclerView.setAdapter(userLikesAdapter);

        feedApi = RetrofitProvider.newBuilderApi(FeedApi.class);
        likeApi = RetrofitProvider.newBuilderApi(LikeApi.class);

        // Comment authors open a profile. commentsListener scrolls to the top after a load, and
        // the list is seeded with the card's embedded comments.
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentsAdapter = new CommentsAdapter(user -> publicProfileLauncher.start(this, user));
        commentsAdapter.setCommentsListener(commentsListener);
        commentsAdapter.setAllItems(comments);

        // With posting disabled and no comments, the whole comments area is hidden. Otherwise the
        // list is shown, and a disabled state hides only the input controls.
        boolean isUserPostingDisabled = isUserPostingDisabled();
        if (isUserPostingDisabled && comments.isEmpty()) {
            commentsRecyclerView.setVisibility(View.GONE);
            postCommentCountView.setVisibility(View.GONE);
            addCommentContainer.setVisibility(View.GONE);
            characterCount.setVisibility(View.GONE);
        } else {
            commentsRecyclerView.setVisibility(View.VISIBLE);
            postCommentCountView.setVisibility(View.VISIBLE);
            commentsRecyclerView.setAdapter(commentsAdapter);
            // The avatar icon beside the input submits like the send icon, after the login check.
            postCommentIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (verifyLoggedIn()) {
                        addComment();
                    }
                }
            });

            // The counter starts at the full FeedUtil.MAX_TEXT_LENGTH, in footer text colour at
            // 40% alpha.
            characterCount.setTextColor(ColorUtil.adjustAlpha(footerTextMain, 0.4f));
            characterCount.setText(String.format("%s characters remaining", FeedUtil.MAX_TEXT_LENGTH));
            characterCount.setBackgroundColor(footerBgd);

            if (isUserPostingDisabled) {
                addCommentContainer.setVisibility(View.GONE);
                characterCount.setVisibility(View.GONE);
                commentTextView.setVisibility(View.GONE);
                postCommentSubmitIconView.setVisibility(View.GONE);
            } else {
                addCommentContainer.setVisibility(View.VISIBLE);
                characterCount.setVisibility(View.VISIBLE);
                commentTextView.setVisibility(View.VISIBLE);
                postCommentSubmitIconView.setVisibility(View.VISIBLE);

                // The input bar uses the footer background with its alpha stripped, so it is fully
                // opaque.
                int addCommentContainerBgdColor = ColorUtil.stripAlpha(footerBgd);
                addCommentContainer.setBackgroundColor(addCommentContainerBgdColor);
                commentTextView.setHintTextColor(ColorUtil.adjustAlpha(footerTextMain, 0.4f));

                // Focusing the input while logged out brings up the login dialog through
                // onCommentFocus.
                commentTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            onCommentFocus();
                        }
                    }
                });

                // Keeps the remaining-character counter and the send icon tint in step with the
                // typed text.
                commentTextView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Remaining characters are the limit minus the current length; for
                        // example, a limit of 280 with 30 typed characters would show 250.
                        int charactersLeft = FeedUtil.MAX_TEXT_LENGTH - s.length();
                        characterCount.setText(String.format("%s characters remaining", charactersLeft));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The send icon is tinted primary when FeedUtil accepts the text, and
                        // secondary otherwise.
                        postCommentSubmitIconView.setImageDrawable(DrawableUtil.tintColorInt(getApplicationContext(), R.drawable.ic_footer_send,
                                FeedUtil.isValidInputText(s.toString()) ? footerIconPrimary : footerIconSecondary));
                    }
                });

                // Starts in the secondary tint before any text change fires.
                postCommentSubmitIconView.setImageDrawable(DrawableUtil.tintColorInt(getApplicationContext(), R.drawable.ic_footer_send, footerIconSecondary));

                postCommentSubmitIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // show login dialog
                        if (verifyLoggedIn()) {
                            addComment();
                        }
                    }
                });
            }
        }

        // The single COPY entry is matched by its string in copySpinnerListener, so the two must
        // use the same resource.
        List<String> copyList = new ArrayList<>();
        copyList.add(getApplicationContext().getString(R.string.COPY));
        copySpinner = new ComponentSpinner(this, ComponentSpinner.SpinnerMode.DIALOG, copyList);
        copySpinner.setOnItemSelectedListener(copySpinnerListener, true);

        // verifyLoggedIn is evaluated last, and only when the flag is set and posting is allowed,
        // so the login dialog can only appear in that case.
        if (isPostingComment && !isUserPostingDisabled() && verifyLoggedIn()) {
            deployKeyboard();
        }

        // A long press opens the copy dialog and returns true so the press is consumed.
        final View container = findViewById(R.id.postContainer);
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copySpinner.performClick();
                return true;
            }
        });

        if(feedCard instanceof Sponsor) {
            postImageView.setAspectRatio(SPONSOR_ASPECT_RATIO);
        }

        // The back and overflow icons are tinted with the navbar colour and set on the toolbar.
        Drawable icBack = DrawableUtil.tintColorInt(this, R.drawable.ic_arrowback_24, navbarIconPrimary);
        Drawable icOverflow = DrawableUtil.tintColorInt(this, R.drawable.ic_actionbar_overflow, navbarIconPrimary);

        ActionBarUtil.setBackButtonIcon(toolbar, icBack);
        ActionBarUtil.setOverflowIcon(toolbar, icOverflow);
    }


    /**
     * For a Post, its author gets a delete item and anyone else a report item. An album photo with
     * a url gets delete or report depending on AccountUtil's current-user check. The avatar menu
     * is added when login is enabled, and the method always returns true so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (feedCard != null && feedCard instanceof Post) {

            Post post = (Post)feedCard;

            // A delete item appears only when a current user and an author both exist and are
            // equal. In every other case, including when logged out, report is offered.
            if ((GlobalsUtil.CURRENT_USER != null) && (post.getAuthor() != null) && GlobalsUtil.CURRENT_USER.equals(post.getAuthor())) {
                MenuItem menuItemDelete = menu.add(Menu.NONE, R.id.feed_card_delete, Menu.NONE, R.string.DELETE_POST);
                MenuItemCompat.setShowAsAction(menuItemDelete, MenuItem.SHOW_AS_ACTION_NEVER);
            } else {
                MenuItem menuItemReport = menu.add(Menu.NONE, R.id.feed_card_report, Menu.NONE, R.string.REPORT_POST);
                MenuItemCompat.setShowAsAction(menuItemReport, MenuItem.SHOW_AS_ACTION_NEVER);
            }

        } else if (albumPhoto != null && !TextUtils.isEmpty(albumPhoto.getUrl())) {
            if (!TextUtils.isEmpty(albumPhoto.getUrl()) && albumPhoto.getAuthor() != null
                    && AccountUtil.isCurrentUser(this, albumPhoto.getAuthor())) {
                MenuItem menuItemDelete = menu.add(Menu.NONE, R.id.photo_delete, Menu.NONE, R.string.DELETE_PHOTO);
                MenuItemCompat.setShowAsAction(menuItemDelete, MenuItem.SHOW_AS_ACTION_NEVER);
            } else {
                MenuItem menuItemReport = menu.add(Menu.NONE, R.id.photo_report, Menu.NONE, R.string.REPORT_PHOTO);
                MenuItemCompat.setShowAsAction(menuItemReport, MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        // The avatar menu is inflated after the report or delete item, so it is added to the same
        // menu.
        if (Build.isLoginEnabled(getApplicationContext())) {
            getMenuInflater().inflate(R.menu.avatar_menu, menu);
        }

        return true;
    }

    /**
     * Runs on the main thread. A LIKED or UNLIKED event with a known current user animates their
     * avatar in or out; without a current user the likers are reloaded. The button then follows
     * the event type directly instead of re-reading LikeUtil.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeedEvent event) {
        switch (event.getEventType()) {
            case UNLIKED:
            case LIKED:
                if (GlobalsUtil.CURRENT_USER != null) {
                    if (event.getEventType() == FeedEvent.EventType.LIKED) {
                        // The current user's avatar is inserted at position 0, the front of the
                        // row.
                        userLikesAdapter.add(GlobalsUtil.CURRENT_USER, userLikesRecyclerView.getWidth(), 0);
                    } else {
                        userLikesAdapter.remove(GlobalsUtil.CURRENT_USER, userLikesRecyclerView.getWidth());
                    }
                } else {
                    loadUserLikes();
                }

                updatePostLikeButton(event.getEventType() == FeedEvent.EventType.LIKED);
                break;
            case DELETED:
                // For a deleted comment, the handler removes it, rewrites the card to the feed
                // cache, recounts, stamps the cache and broadcasts UPDATED_POST so other screens
                // refresh.
                if (event.getFeedItem() != null && event.getFeedItem() instanceof Comment) {
                    commentsAdapter.removeItem((Comment) event.getFeedItem());
                    feedCache.write(feedCard);
                    updateCommentCount(commentsAdapter.getItemCount());
                    feedCache.updateLastTimeChecked();
                    EventBus.getDefault().post(new FeedEvent(feedCard, FeedEvent.EventType.UPDATED_POST));
                } else {
                    // Any other deleted item is handled as a Post. If it carries a photo, a
                    // PhotoEvent DELETED is posted with the photo and album ids, and then the
                    // screen closes.
                    if (((Post) event.getFeedItem()).getPhoto() != null) {
                        EventBus.getDefault().post(new PhotoEvent(((Post) event.getFeedItem()).getPhoto().getId(), ((Post) event.getFeedItem()).getPhoto().getAlbumId(),
                                PhotoEvent.EventType.DELETED));
                    }
                    finish();
                }
                break;

            default:
                // do nothing
        }
    }

    /**
     * With neither a card nor a photo, every item, including home, is consumed and nothing
     * happens. Card items choose the photo helpers for photo posts and the post helpers otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (feedCard == null && albumPhoto == null) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.feed_card_report:
                if (feedCard instanceof Post) {
                    if (FeedUtil.isPhotoPost(feedCard)) {
                        PhotoUtil.reportPhoto(PostDetailActivity.this, feedCard);
                    } else {
                        FeedUtil.reportPost(getApplicationContext(), (Post) feedCard);
                    }
                }
                return true;
            case R.id.feed_card_delete:
                if (feedCard instanceof Post) {
                    if (FeedUtil.isPhotoPost(feedCard)) {
                        PhotoUtil.deletePhoto(PostDetailActivity.this, feedCard, false);
                    } else {
                        FeedUtil.deletePost(PostDetailActivity.this, (Post) feedCard);
                    }
                }
                return true;
            case R.id.photo_report:
                if (albumPhoto != null) {
                    PhotoUtil.reportPhoto(PostDetailActivity.this, albumPhoto);
                }
                return true;
            case R.id.photo_delete:
                if (albumPhoto != null) {
                    PhotoUtil.deletePhoto(PostDetailActivity.this, albumPhoto, false);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stops FeedEvent delivery and resets the shared session id to -1, its no-session value.
     */
    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        GlobalsUtil.CURRENT_SESSION_ID = -1;
        super.onPause();
    }

    /**
     * Shows the user's avatar or a chat icon beside the input, fills the header for the item's
     * type, then binds content, the like button and the comment count. It loads comments for
     * COMMENT or ALBUM_PHOTO types, loads likers and registers for events.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Defaults used when the item's type supplies no image, click target or text.
        int commentCount = 0;
        String cardImageUrl = "";
        String cardImageClickUrl = "";
        String cardText = "";

        if (!isUserPostingDisabled()) {
            if (GlobalsUtil.CURRENT_USER != null) {
                ActionBarUtil.setAvatarThumbnail(getApplicationContext(), postCommentIconView, GlobalsUtil.CURRENT_USER.getAvatar(),
                        GlobalsUtil.CURRENT_USER.getFirstName(), false);
            } else {
                postCommentIconView.setImageDrawable(DrawableUtil.tintColorInt(getApplicationContext(), R.drawable.ic_chat_24, footerIconSecondary));
            }
        }

        if (feedCard != null || albumPhoto != null) {
            if (feedCard != null && feedCard instanceof Posting) {
                // The initial count comes from the card's embedded comments; loadComments may
                // replace it later.
                commentCount = ((Posting) feedCard).getComments().size();

                if (feedCard instanceof Post) {
                    Post post = (Post) feedCard;

                    // A photo post uses the photo's large image, but only when the photo has a
                    // non-empty url.
                    cardImageUrl = post.getPhoto() != null && !TextUtils.isEmpty(post.getPhoto().getUrl()) ? post.getPhoto().getImage().getLargeUrl() : "";

                    if (post.getAuthor() != null) {
                        adminAvatar.setVisibility(View.GONE);
                        circularAvatar.setVisibility(View.VISIBLE);

                        ActionBarUtil.setAvatarThumbnail(getApplicationContext(), circularAvatar,
                                post.getAuthor().getAvatar(), post.getAuthor().getFirstName(), false);
                        titleView.setText(post.getAuthor().getName(getApplicationContext()));
                        FeedViewHelper.setAppProfileText(post.getAuthor().getAppProfile(), subtitleView);
                    }

                    // A Post shows its creation time and an AdminPost its scheduled send time.
                    postTimeStampView.setDate(post.getCreatedAt());
                } else if (feedCard instanceof AdminPost) {
                    AdminPost post = (AdminPost) feedCard;

                    circularAvatar.setVisibility(View.GONE);
                    adminAvatar.setVisibility(View.VISIBLE);

                    if (GlobalsUtil.GUIDE != null) {
                        adminAvatar.setGuide(GlobalsUtil.GUIDE);
                    }
                    // The admin title is set only when non-empty; otherwise the layout's existing
                    // text stays.
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        titleView.setText(post.getTitle());
                    }
                    subtitleView.setVisibility(View.GONE);
                    postTimeStampView.setDate(post.getScheduledSendTime());
                } else if (feedCard instanceof Sponsor) {
                    Sponsor card = (Sponsor) feedCard;
                    // A Sponsor supplies the image, text and click url to the content helper,
                    // shows SPONSORED as the subtitle and circle-crops its logo.
                    cardImageUrl = card.getImageUrl();
                    cardText = card.getTitle();
                    cardImageClickUrl = card.getUrl();

                    titleView.setText(card.getName());
                    subtitleView.setText(getResources().getString(R.string.SPONSORED));
                    subtitleView.setVisibility(View.VISIBLE);
                    adminAvatar.setVisibility(View.GONE);
                    circularAvatar.setVisibility(View.VISIBLE);

                    ViewUtils.setImage(null, circularAvatar, card.getLogoUrl(), true, false, new CircleTransformation());
                } else if (feedCard instanceof LeaderboardSnapshot) {
                    LeaderboardSnapshot feedLeaderboard = (LeaderboardSnapshot) feedCard;
                    adminAvatar.setVisibility(View.GONE);
                    circularAvatar.setVisibility(View.GONE);
                    FeedViewHelper.setLeaderboardContent(findViewById(R.id.leaderboardContainer), feedLeaderboard);

                    String timeText;
                    // The score is taken as seconds and scaled to milliseconds, and the cast drops
                    // any fraction first. For example, a score 600 seconds before now gives a
                    // difference of 600000 ms, which is under the 900000 ms threshold, so JUST_NOW
                    // is shown.
                    long timeInMillis = (long) feedCard.getScore() * 1000L;
                    if (System.currentTimeMillis() - timeInMillis < JUST_NOW_THRESHOLD) {
                        timeText = getApplicationContext().getString(R.string.JUST_NOW);
                    } else {
                        timeText = DateUtils.getRelativeTimeSpanString(timeInMillis).toString();
                    }
                    postTimeStampView.setText(timeText);
                }
            } else if (albumPhoto != null) {
                // The avatar prefers the author's non-empty avatar, else the photo's user avatar.
                // The first name prefers the author's non-empty first name, else the photo's
                // username.
                cardImageUrl = albumPhoto.getLarge();

                adminAvatar.setVisibility(View.GONE);
                circularAvatar.setVisibility(View.VISIBLE);

                String avatar = (albumPhoto.getAuthor() != null && !TextUtils.isEmpty(albumPhoto.getAuthor().getAvatar()))
                        ? albumPhoto.getAuthor().getAvatar() : albumPhoto.getUserAvatar();
                String firstName = albumPhoto.getAuthor() != null ?
                        (!TextUtils.isEmpty(albumPhoto.getAuthor().getFirstName()) ? albumPhoto.getAuthor().getFirstName() : albumPhoto.getUsername()) : albumPhoto.getUsername();
                ActionBarUtil.setAvatarThumbnail(getApplicationContext(), circularAvatar, avatar, firstName, false);

                // The title uses the photo's username, or ANONYMOUS_USER when that is empty, even
                // when an author object exists.
                titleView.setText(TextUtils.isEmpty(albumPhoto.getUsername()) ? getString(R.string.ANONYMOUS_USER) : albumPhoto.getUsername());

                if (albumPhoto.getAuthor() != null) {
                    FeedViewHelper.setAppProfileText(albumPhoto.getAuthor().getAppProfile(), subtitleView);
                }

                String timeText;
                // The upload time is compared directly in milliseconds. A photo 20 minutes old
                // misses the 15-minute window and gets a relative span.
                if (System.currentTimeMillis() - albumPhoto.getUploaded() < JUST_NOW_THRESHOLD) {
                    timeText = getApplicationContext().getString(R.string.JUST_NOW);
                } else {
                    timeText = DateUtils.getRelativeTimeSpanString(albumPhoto.getUploaded()).toString();
                }

                postTimeStampView.setText(timeText);

            }

            View activityRootView = findViewById(android.R.id.content);
            // The content helper receives the card, or the album photo when there is no card.
            FeedViewHelper.setFeedCardContent(activityRootView,  feedCard == null ? albumPhoto : feedCard , cardImageUrl, cardText, cardImageClickUrl, user -> publicProfileLauncher.start(this, user));

            initializePostLikeButton();

            updateCommentCount(commentCount);

            // Only these content types are fetched; other cards keep their embedded comments.
            if (getCurrentObjectContentTypeForComments() == NaturalKey.ContentType.COMMENT || getCurrentObjectContentTypeForComments() == NaturalKey.ContentType.ALBUM_PHOTO) {
                loadComments();
            }

            loadUserLikes();
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The button is hidden and given the longer of LIKED and LIKE. After layout, its measured
     * width becomes the minimum width, so the button keeps its size when the label toggles. The
     * real state is then applied and the button shown.
     */
    private void initializePostLikeButton() {
        postLikeButton.setVisibility(View.INVISIBLE);

        postLikeButton.setText(getString(R.string.LIKED).length() > getString(R.string.LIKE).length() ? getString(R.string.LIKED) : getString(R.string.LIKE));

        postLikeButton.post(new Runnable() {
            @Override
            public void run() {
                // Inside post, the width is read after layout. For example, LIKE has 4 characters
                // and LIKED has 5, so the width fits LIKED.
                postLikeButton.setMinimumWidth(postLikeButton.getWidth());
                updatePostLikeButton();
                postLikeButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Zero shows the plain COMMENTS label. Other counts use the plural resource, so 1 and 5 pick
     * their quantity forms.
     */
    private void updateCommentCount(int commentCount) {
        postCommentCountView.setText(commentCount==0 ? getString(R.string.COMMENTS) : getResources().getQuantityString(R.plurals.COMMENTS, commentCount, commentCount));
    }

    /**
     * Returns -1 when there is no current object or its type is not one of the three handled.
     */
    private int getCurrentObjectLikeCount() {
        int likeCount = -1;

        Object object = getCurrentObject();

        if (object != null) {
            if (object instanceof Posting) {
                likeCount = ((Posting)object).getLikeCount();
            } else if (object instanceof Photo) {
                likeCount = ((Photo)object).getLikeCount();
            } else if (object instanceof AlbumPhoto) {
                likeCount = ((AlbumPhoto)object).getLikeCount();
            }
        }

        return likeCount;
    }

    /**
     * A photo post yields its photo's id, any other Posting its own id, a non-Posting card -1, and
     * an album photo its id. With -1, addComment sends nothing.
     */
    private int getCurrentPostId() {
        int postId = -1;
        if (feedCard != null) {
            if (feedCard instanceof Posting) {
                postId = FeedUtil.isPhotoPost(feedCard) ? ((Post)feedCard).getPhoto().getId() : ((Posting) feedCard).getId();
            }
        } else if (albumPhoto != null) {
            postId = albumPhoto.getId();
        }
        return postId;
    }

    /**
     * Returns the album photo, a photo post's Photo, or the card itself; like state and like
     * counts are read from it.
     */
    private Object getCurrentObject() {
        return feedCard == null ? albumPhoto : FeedUtil.isPhotoPost(feedCard) ? ((Post)feedCard).getPhoto() : feedCard;
    }

    /**
     * Album photos and photo posts count as PHOTO; any other card gets NaturalKey's type for it.
     */
    private NaturalKey.ContentType getCurrentObjectContentType() {
        return feedCard == null ? NaturalKey.ContentType.PHOTO : FeedUtil.isPhotoPost(feedCard) ? NaturalKey.ContentType.PHOTO : NaturalKey.getContentTypeForObject(feedCard);
    }

    /**
     * Same rule, but photos map to ALBUM_PHOTO. For example, a photo post is checked for posting
     * as PHOTO while its comments are created as ALBUM_PHOTO.
     */
    private NaturalKey.ContentType getCurrentObjectContentTypeForComments() {
        return feedCard == null ? NaturalKey.ContentType.ALBUM_PHOTO : FeedUtil.isPhotoPost(feedCard) ? NaturalKey.ContentType.ALBUM_PHOTO : NaturalKey.getContentTypeForObject(feedCard);
    }

    /**
     * The string form sent in API calls. loadComments and loadUserLikes both use it, so photos are
     * queried as ALBUM_PHOTO.
     */
    private String getCurrentObjectContentTypeString() {
        return feedCard == null ? NaturalKey.sContentTypeMap.get(NaturalKey.ContentType.ALBUM_PHOTO) :
                FeedUtil.isPhotoPost(feedCard) ? NaturalKey.sContentTypeMap.get(NaturalKey.ContentType.ALBUM_PHOTO) : NaturalKey.getContentTypeStringForObject(feedCard);
    }

    /**
     * SESSION items with a loaded guide use the per-session setting for this id; every other case
     * uses the interact-wide setting.
     */
    private boolean isUserPostingDisabled() {
        NaturalKey.ContentType contentType = getCurrentObjectContentType();

        if (contentType == NaturalKey.ContentType.SESSION && GlobalsUtil.GUIDE != null) {
            return FeedUtil.isSessionUserPostingDisabled(this, GlobalsUtil.GUIDE, getCurrentPostId());
        } else {
            return FeedUtil.isInteractPostingDisabled();
        }
    }

    /**
     * Waits 300 ms, then focuses the field from touch and shows the keyboard. The focus change
     * triggers onCommentFocus, which prompts for login when the user is logged out.
     */
    private void deployKeyboard() {
        commentTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                commentTextView.requestFocusFromTouch();
                InputMethodManager inputMethodManager = (InputMethodManager)PostDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(commentTextView, 0);
            }
        }, 300);
    }

    /**
     * Returns true immediately when no login is needed. Otherwise it shows the login dialog and
     * returns false, so callers skip their action.
     */
    private boolean verifyLoggedIn() {
        final Context context = this;
        // A login is needed when the client is not gated SSO and no user is logged in.
        final boolean needsLogin = !AccountUtil.isGatedSSOClient() && !BaseSessionState.getInstance().isUserLoggedIn();

        if (needsLogin) {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.LOGIN_TO_COMMENT_POST))
                    .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LoginActivity.startForResult((Activity) context, PostDetailActivity.LOGIN_REQUEST_CODE_COMMENT);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, null).show();
        }

        return !needsLogin;
    }

    /**
     * Same login prompt as verifyLoggedIn. Cancel clears focus and hides the keyboard so the field
     * is not left active. After login, addComment sends only valid text, so an empty field sends
     * nothing.
     */
    private void onCommentFocus() {
        if (!AccountUtil.isGatedSSOClient() && !BaseSessionState.getInstance().isUserLoggedIn()) {
            final Context context = this;
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.LOGIN_TO_COMMENT_POST))
                    .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LoginActivity.startForResult((Activity) context, PostDetailActivity.LOGIN_REQUEST_CODE_COMMENT);
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                commentTextView.clearFocus();
                                InputMethodManager inputMethodManager = (InputMethodManager)PostDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(commentTextView.getWindowToken(), 0);
                        }
                    }).show();
        }
    }

    /**
     * Reads the liked state of the current object from LikeUtil.
     */
    private void updatePostLikeButton() {
        updatePostLikeButton(LikeUtil.isLiked(getApplicationContext(), getCurrentObject()));
    }

    /**
     * The selected state and the label change together.
     */
    private void updatePostLikeButton(boolean isLiked) {
        postLikeButton.setSelected(isLiked);
        postLikeButton.setText(isLiked ? R.string.LIKED : R.string.LIKE);
    }

    /**
     * Shows the overlay and requests comments by product id, type string and id; the callback
     * hides the overlay again.
     */
    private void loadComments() {
        if (shouldUpdateComments()) {
            loadingOverlayComments.setVisibility(View.VISIBLE);
            feedApi.getComments(GlobalsUtil.GUIDE.getProductIdentifier(), getCurrentObjectContentTypeString(),
                    getCurrentPostId()).enqueue(getCommentsCallback);
        }
    }

    /**
     * True when the session cache or the feed cache was stamped over a minute ago for this id, and
     * always for album photos. For example, a feed cache stamped 30 seconds ago with no session
     * cache gives false; at 90 seconds it gives true.
     */
    private boolean shouldUpdateComments() {
        return (feedSessionDiscussionCache != null && System.currentTimeMillis() - feedSessionDiscussionCache.getLastTimeCommentsUpdated(getCurrentPostId()) > SESSION_COMMENT_UPDATE_INTERVAL_MS) ||
                (feedCache != null && System.currentTimeMillis() - feedCache.getLastTimeCommentsUpdated(getCurrentPostId()) > SESSION_COMMENT_UPDATE_INTERVAL_MS) ||
                albumPhoto != null;
    }

    /**
     * When stale, the likers are fetched with the session data and the product id, each falling
     * back to "" when missing; otherwise they are read from whoLikedCache for the current object.
     */
    private void loadUserLikes() {
        if (shouldUpdateUserLikes()) {
            likeApi.getWhoLikedObject(BaseSessionState.getInstance().getData() != null ? BaseSessionState.getInstance().getData() : "",
                    GlobalsUtil.GUIDE != null ? GlobalsUtil.GUIDE.getProductIdentifier() : "", getCurrentObjectContentTypeString(), getCurrentPostId()).enqueue(getWhoLikedCallback);
        } else {
            setUserLikes(whoLikedCache.getWhoHasLiked(getCurrentObject()));
        }
    }

    /**
     * Stale once more than a minute has passed since the last check for this id; for example, 61
     * seconds gives true.
     */
    private boolean shouldUpdateUserLikes() {
        return (whoLikedCache != null && System.currentTimeMillis() - whoLikedCache.getLastTimeChecked(getCurrentPostId()) > POST_LIKE_UPDATE_INTERVAL_MS);
    }

    /**
     * Stores the list and tops it up to the object's local like count with "unknown" placeholders.
     * It then hands the sorted list to the adapter after layout, when the row width is known.
     */
    private void setUserLikes(WhoLiked whoLiked) {
        this.whoLiked = whoLiked;

        int localLikeCount = getCurrentObjectLikeCount();
        if (this.whoLiked != null && this.whoLiked.getUserList() != null) {
            if (this.whoLiked.getCount() < localLikeCount) {
                // The server count triggers padding, but the loop fills by list size. For example,
                // a local count of 5 with 3 users and a count of 3 appends two placeholders,
                // giving 5.
                while (this.whoLiked.getUserList().size() < localLikeCount) {
                    Attendee attendee = new Attendee();
                    attendee.setLegacyUserId("unknown");
                    this.whoLiked.getUserList().add(attendee);
                }
            }
        }

        // Posted so getWidth returns the laid-out width rather than zero.
        userLikesRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                userLikesAdapter.set(FeedUtil.getSortedWhoLikedList(getApplicationContext(), PostDetailActivity.this.whoLiked),
                        userLikesRecyclerView.getWidth());
            }
        });
    }

    /**
     * Does nothing with no item or text that FeedUtil rejects. Otherwise it disables the send icon
     * and sends a payload of product id, comment content type, post id, text and user id. A
     * missing token becomes "" and a missing user id becomes -1.
     */
    private void addComment() {
        if (feedCard == null && albumPhoto == null) return;

        if (FeedUtil.isValidInputText(commentTextView.getText().toString())) {
            String token;

            postCommentSubmitIconView.setEnabled(false);
            token = BaseSessionState.getInstance().getData();
            User current = GlobalsUtil.CURRENT_USER;
            int currentUserId = current != null ? current.getId() : -1;
            int currentPostId = getCurrentPostId();

            if (currentPostId != -1) {
                feedApi.createComment(token == null ? "" : token, new PostingPayload(GlobalsUtil.GUIDE.getProductIdentifier(),
                        getCurrentObjectContentTypeForComments(), currentPostId, commentTextView.getText().toString(), currentUserId, null)).enqueue(createCommentCallback);
            }
        }
    }

    /**
     * Copies the card's content only when the selected entry equals the COPY string.
     */
    private AdapterView.OnItemSelectedListener copySpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getSelectedItem().equals(getApplicationContext().getString(R.string.COPY))) {
                FeedUtil.copy(getApplicationContext(), feedCard);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private final ActivityDelegate activityObserver =
            new ActivityDelegate.Observer() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // After a successful login started from the comment prompt, the pending
                    // comment text is submitted. This observer is registered from onCreate on, as the
                    // result arrives before onResume.
                    if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_REQUEST_CODE_COMMENT) {
                        addComment();
                    }
                    return super.onActivityResult(requestCode, resultCode, data);
                }
            };

    /**
     * After a load finishes, the outer scroll view is moved to the top on the next frame, so the
     * screen starts at the post header.
     */
    private CommentsAdapter.CommentsListener commentsListener = new CommentsAdapter.CommentsListener() {
        @Override
        public void onCommentsLoaded() {
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(0, 0);
                    }
                });
            }
        }
    };
}

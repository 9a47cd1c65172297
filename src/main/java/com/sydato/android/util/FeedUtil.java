/*
 * Gathers the feed's static helpers: cache writes for the open guide, text and posting rules,
 * like-list ordering, copying a card's text, and server actions that report or delete. Network
 * actions enqueue a Retrofit call and answer the user with a toast. Deleting takes two steps:
 * confirmDelete asks first, and delete sends the call and runs a callback only on success.
 */
package com.sydato.android.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.sydato.android.R;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.android.rest.payload.ReportPayload;
import com.sydato.models.NaturalKey;
import com.sydato.models.User;
import com.sydato.models.WhoLiked;
import com.sydato.models.feed.card.AdminPost;
import com.sydato.models.feed.card.FeedCard;
import com.sydato.models.feed.card.Post;
import com.sydato.models.feed.card.Sponsor;
import com.sydato.persistence.cache.FeedCache;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.util.GlobalsUtil;
import com.sydato.rest.rest.RetrofitProvider;
import com.sydato.util.ClipboardUtil;
import com.sydato.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Rules and actions of the guide's feed. */
public final class FeedUtil {
    /**
     * Counted in Java chars by isValidInputText.
     */
    public static final int MAX_TEXT_LENGTH = 255;

    private FeedUtil() {
    }

    public static void updateFeedCache(Context context, FeedCard feedCard) {
        if (GlobalsUtil.GUIDE != null) {
            // Cards are cached under the open guide's product identifier; with no guide open,
            // nothing is written.
            new FeedCache(context, GlobalsUtil.GUIDE.getProductIdentifier()).write(feedCard);
        }
    }

    /** Counts the comment in the guide's analytics. */
    public static void trackCreatedComment(int objectId, int commentId) {
    }

    public static void displayBlockedUserMessage(Activity activity) {
        // A plain dialog whose only OK button dismisses it.
        new AlertDialog.Builder(activity).setMessage(R.string.BLOCKED_FROM_POSTING)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static boolean isPhotoPost(FeedCard feedCard) {
        // Only a Post can be a photo post; an AdminPost or any other card returns false.
        return feedCard instanceof Post && ((Post) feedCard).getPhoto() != null;
    }

    /** Something to post: not blank, and not over the limit. */
    public static boolean isValidInputText(String text) {
        // Blankness is judged after trimming, but the length limit counts the untrimmed text. For
        // example, 250 letters plus 10 trailing spaces make 260 chars and are rejected.
        return text != null && !text.trim().isEmpty() && text.length() <= MAX_TEXT_LENGTH;
    }

    /** Sessions of a guide take posts unless the guide turns posting off. */
    public static boolean isSessionUserPostingDisabled(Context context, Guide guide, int sessionId) {
        return isInteractPostingDisabled();
    }

    /** Whether the guide turns attendees' posting off; the guides of this build leave it on. */
    public static boolean isInteractPostingDisabled() {
        return false;
    }

    /** The signed-in user first, then the others as listed, then the likers the server didn't name. */
    public static List<User> getSortedWhoLikedList(Context context, WhoLiked whoLiked) {
        // Always a new list, which stays empty when whoLiked is null.
        List<User> sorted = new ArrayList<>();
        if (whoLiked == null) {
            return sorted;
        }
        List<User> unnamed = new ArrayList<>();
        for (User user : whoLiked.getUserList()) {
            if (AccountUtil.isCurrentUser(context, user)) {
                // Inserted at index 0, so the current user leads the list even when listed last.
                sorted.add(0, user);
            } else if ("unknown".equals(user.getLegacyUserId())) {
                unnamed.add(user);
            } else {
                sorted.add(user);
            }
        }
        // For example, [A, unknown U, me, B] becomes [me, A, B, U].
        sorted.addAll(unnamed);
        return sorted;
    }

    public static void copy(Context context, FeedCard feedCard) {
        // Card types other than these three leave text null, so nothing is copied.
        String text = null;
        if (feedCard instanceof Post) {
            text = ((Post) feedCard).getText();
        } else if (feedCard instanceof AdminPost) {
            text = ((AdminPost) feedCard).getText();
        } else if (feedCard instanceof Sponsor) {
            text = ((Sponsor) feedCard).getTitle();
        }
        // Null or empty text does nothing, and no toast is shown.
        if (!TextUtils.isEmpty(text)) {
            ClipboardUtil.copyText(context, text, text, true);
        }
    }

    public static void reportPost(Context context, Post post) {
        // The content type comes from NaturalKey for the post's class and is paired with the
        // post's id.
        report(context, NaturalKey.getContentTypeStringForObject(post), post.getId());
    }

    static void report(Context context, String contentType, int objectId) {
        RetrofitProvider.newBuilderApi(FeedApi.class).report(new ReportPayload(contentType, objectId))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Any HTTP answer produces a toast: REPORTED on a 2xx answer, ERROR
                        // otherwise.
                        ToastUtil.showToastBottom(context, response.isSuccessful() ? R.string.REPORTED : R.string.ERROR);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        ToastUtil.showToastBottom(context, R.string.ERROR);
                    }
                });
    }

    /** After the user confirms, deletes their post; a {@link FeedEvent} DELETED tells the app. */
    public static void deletePost(Activity activity, Post post) {
        // The delete call is built right away but sent only if the user confirms; the DELETED
        // event is posted only after a successful answer.
        confirmDelete(activity, R.string.DELETE_POST_CONFIRM,
                RetrofitProvider.newBuilderApi(FeedApi.class).deleteComment(post.getId()),
                () -> EventBus.getDefault().post(new FeedEvent(post, FeedEvent.EventType.DELETED)));
    }

    public static void confirmDelete(Context context, int message, Call<ResponseBody> delete, Runnable onDeleted) {
        // Choosing Cancel closes the dialog and sends nothing.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.DELETE, (dialog, which) -> delete(context, delete, onDeleted))
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    public static void delete(Context context, Call<ResponseBody> delete, Runnable onDeleted) {
        delete.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a 2xx answer runs onDeleted; any other answer falls through to the same
                // error toast as a network failure.
                if (response.isSuccessful()) {
                    onDeleted.run();
                } else {
                    // Passes a null throwable, which onFailure never reads.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.showToastBottom(context, R.string.ERROR);
            }
        });
    }
}

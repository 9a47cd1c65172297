/*
 * Toggles a like on a Posting, Photo or AlbumPhoto. like() reads the current state with isLiked,
 * picks the content type and id, and sends like or unlike through a LikeApi. Only a successful
 * answer makes setLiked flip the object's flag and shift its count by one; the given views and a
 * FeedEvent then show the new state. The pressed view stays disabled until any answer arrives.
 */
package com.sydato.android.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.rest.api.LikeApi;
import com.sydato.models.AlbumPhoto;
import com.sydato.models.NaturalKey;
import com.sydato.models.feed.Photo;
import com.sydato.models.feed.card.Posting;
import com.sydato.rest.rest.RetrofitProvider;
import com.sydato.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Likes and unlikes posts and photos on the server, keeps the object's like state and count, and
 * tells the app with a {@link FeedEvent}.
 */
public final class LikeUtil {

    private LikeUtil() {
    }

    /**
     * Any other type, or null, counts as not liked.
     */
    public static boolean isLiked(Context context, Object object) {
        if (object instanceof Posting) {
            return ((Posting) object).isLiked();
        } else if (object instanceof Photo) {
            return ((Photo) object).isLiked();
        } else if (object instanceof AlbumPhoto) {
            return ((AlbumPhoto) object).isLiked();
        }
        return false;
    }

    /**
     * Likes the object, or unlikes it when liked. The count and icon views, when given, show the
     * new state. Photos of posts and albums are liked as photos.
     */
    public static void like(View view, Object object, TextView likeCountView, ImageView likeIconView,
                            boolean isAlbumPhoto) {
        if (object == null) {
            return;
        }
        // The state is read once, before the request, and both callbacks act on this snapshot: a
        // liked object sends unlike and later stores false.
        boolean liked = isLiked(view.getContext(), object);
        // An AlbumPhoto is sent as PHOTO when isAlbumPhoto is set; otherwise its type comes from
        // the object itself.
        NaturalKey.ContentType contentType = isAlbumPhoto || object instanceof Photo
                ? NaturalKey.ContentType.PHOTO : NaturalKey.getContentTypeForObject(object);
        String contentTypeString = NaturalKey.sContentTypeMap.get(contentType);
        LikeApi api = RetrofitProvider.newBuilderApi(LikeApi.class);
        Call<ResponseBody> call = liked ? api.unlike(contentTypeString, getId(object)) : api.like(contentTypeString, getId(object));
        // Disabling the view keeps a second tap from sending a second request while this one runs;
        // both callbacks enable it again.
        view.setEnabled(false);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                view.setEnabled(true);
                if (!response.isSuccessful()) {
                    // An unsuccessful status is handled as a failure: an error toast, and the
                    // object and views stay unchanged.
                    onFailure(call, null);
                    return;
                }
                // Example: a liked post with 5 likes gets liked false and count 4, and 4 is shown
                // in the count view.
                int likeCount = setLiked(object, !liked);
                if (likeCountView != null) {
                    likeCountView.setText(String.valueOf(likeCount));
                }
                if (likeIconView != null) {
                    likeIconView.setSelected(!liked);
                }
                // The event names what just happened, so a previously liked object posts UNLIKED.
                EventBus.getDefault().post(new FeedEvent(object, liked ? FeedEvent.EventType.UNLIKED : FeedEvent.EventType.LIKED));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                view.setEnabled(true);
                ToastUtil.showToastBottom(view.getContext(), R.string.ERROR);
            }
        });
    }

    /**
     * Any object that is neither a Posting nor a Photo is cast to AlbumPhoto, so another type
     * throws ClassCastException.
     */
    private static int getId(Object object) {
        if (object instanceof Posting) {
            return ((Posting) object).getId();
        } else if (object instanceof Photo) {
            return ((Photo) object).getId();
        }
        return ((AlbumPhoto) object).getId();
    }

    /** Returns the new like count. */
    private static int setLiked(Object object, boolean liked) {
        // The count moves by one from the object's stored value, and the returned value is read
        // back after the set.
        int change = liked ? 1 : -1;
        if (object instanceof Posting) {
            ((Posting) object).setLiked(liked);
            ((Posting) object).setLikeCount(((Posting) object).getLikeCount() + change);
            return ((Posting) object).getLikeCount();
        } else if (object instanceof Photo) {
            ((Photo) object).setLiked(liked);
            ((Photo) object).setLikeCount(((Photo) object).getLikeCount() + change);
            return ((Photo) object).getLikeCount();
        }
        ((AlbumPhoto) object).setLiked(liked);
        ((AlbumPhoto) object).setLikeCount(((AlbumPhoto) object).getLikeCount() + change);
        return ((AlbumPhoto) object).getLikeCount();
    }
}

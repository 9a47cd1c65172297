/*
 * Photo posts and album photos reach the same server photo calls by id. The two overloads of each
 * action differ only in the content type reported and in what follows a delete. A delete builds
 * its deletePhoto call up front and hands it to FeedUtil, either directly or behind a
 * confirmation, with a Runnable that announces the result on the EventBus.
 */
package com.sydato.android.util;

import android.app.Activity;

import com.sydato.android.R;
import com.sydato.android.messaging.event.FeedEvent;
import com.sydato.android.messaging.event.PhotoEvent;
import com.sydato.android.rest.api.FeedApi;
import com.sydato.models.AlbumPhoto;
import com.sydato.models.NaturalKey;
import com.sydato.models.feed.card.FeedCard;
import com.sydato.models.feed.card.Post;
import com.sydato.rest.rest.RetrofitProvider;

import org.greenrobot.eventbus.EventBus;

import okhttp3.ResponseBody;
import retrofit2.Call;

/** Reports and deletes photos: those of photo posts and those of albums. */
public final class PhotoUtil {

    private PhotoUtil() {
    }

    public static void reportPhoto(Activity activity, FeedCard photoPost) {
        // The FeedCard must be a Post; its photo's id is reported under the PHOTO content type.
        FeedUtil.report(activity, NaturalKey.sContentTypeMap.get(NaturalKey.ContentType.PHOTO), ((Post) photoPost).getPhoto().getId());
    }

    public static void reportPhoto(Activity activity, AlbumPhoto albumPhoto) {
        // Album photos are reported as ALBUM_PHOTO, unlike the photos of posts.
        FeedUtil.report(activity, NaturalKey.sContentTypeMap.get(NaturalKey.ContentType.ALBUM_PHOTO), albumPhoto.getId());
    }

    /** Deletes the post's photo (after the user confirms, unless told not to ask); the post goes with it. */
    public static void deletePhoto(Activity activity, FeedCard photoPost, boolean skipConfirmation) {
        Post post = (Post) photoPost;
        delete(activity, post.getPhoto().getId(), skipConfirmation,
                () -> EventBus.getDefault().post(new FeedEvent(post, FeedEvent.EventType.DELETED)));
    }

    /** Deletes the album photo (after the user confirms, unless told not to ask) and closes its screen. */
    public static void deletePhoto(Activity activity, AlbumPhoto albumPhoto, boolean skipConfirmation) {
        // The event carries both the photo and album ids; finishing the activity closes the screen
        // that showed the photo.
        delete(activity, albumPhoto.getId(), skipConfirmation, () -> {
            EventBus.getDefault().post(new PhotoEvent(albumPhoto.getId(), albumPhoto.getAlbumId(), PhotoEvent.EventType.DELETED));
            activity.finish();
        });
    }

    private static void delete(Activity activity, int photoId, boolean skipConfirmation, Runnable onDeleted) {
        // The call is built but not run here; it and onDeleted are passed to FeedUtil.
        Call<ResponseBody> delete = RetrofitProvider.newBuilderApi(FeedApi.class).deletePhoto(photoId);
        if (skipConfirmation) {
            FeedUtil.delete(activity, delete, onDeleted);
        } else {
            FeedUtil.confirmDelete(activity, R.string.DELETE_PHOTO_CONFIRM, delete, onDeleted);
        }
    }
}

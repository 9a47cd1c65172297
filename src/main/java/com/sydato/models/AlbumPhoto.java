/*
 * Holds an album photo's fields as Gson fills them, and passes through a Parcel as one JSON
 * string. writeToParcel serializes the whole object with Gson, and CREATOR parses it back,
 * including the nested author. Only the like count and liked state can change after creation,
 * through their setters.
 */
package com.sydato.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** A photo of a guide's album. It parcels as its JSON form. */
public class AlbumPhoto implements Parcelable {
    public static final Creator<AlbumPhoto> CREATOR = new Creator<AlbumPhoto>() {
        @Override
        public AlbumPhoto createFromParcel(Parcel source) {
            // Reads the single string that writeToParcel wrote; anything else written to the
            // parcel in between would break this read.
            return new Gson().fromJson(source.readString(), AlbumPhoto.class);
        }

        @Override
        public AlbumPhoto[] newArray(int size) {
            return new AlbumPhoto[size];
        }
    };

    private int id;
    private int albumId;
    private User author;
    private String username;
    private String userAvatar;
    private String url;
    private String large;
    private long uploaded;
    private int likeCount;
    private boolean liked;

    public int getId() {
        return id;
    }

    public int getAlbumId() {
        return albumId;
    }

    /** The uploader, when they have an account. */
    public User getAuthor() {
        return author;
    }

    public String getUsername() {
        return username;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUrl() {
        return url;
    }

    /** The address of the large size. */
    public String getLarge() {
        return large;
    }

    /** When it was uploaded, in milliseconds since 1970. */
    public long getUploaded() {
        return uploaded;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }
}

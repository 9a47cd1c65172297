/*
 * Lets any feed card cross screens as a Parcelable without code for each class. writeToParcel
 * stores the card as Gson JSON followed by its class name. CREATOR reads the two strings back and
 * has Gson build an instance of that exact class.
 */
package com.sydato.models.feed.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A card of a guide's feed. Cards travel between screens whole: each card parcels as its class
 * and its JSON form.
 */
public abstract class FeedCard implements Parcelable {
    public static final Creator<FeedCard> CREATOR = new Creator<FeedCard>() {
        @Override
        public FeedCard createFromParcel(Parcel source) {
            try {
                // Arguments are evaluated left to right, so the JSON is read first and the class
                // name second, in the order writeToParcel wrote them. A name that does not resolve
                // to a class ends in IllegalStateException.
                return (FeedCard) new Gson().fromJson(source.readString(), Class.forName(source.readString()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public FeedCard[] newArray(int size) {
            return new FeedCard[size];
        }
    };

    /** Where the card ranks in the feed: the time it was made, in seconds since 1970. */
    private double score;

    public double getScore() {
        return score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson serializes the runtime class, so subclass fields such as a Post's text and photo
        // are written as well, not only score.
        dest.writeString(new Gson().toJson(this));
        dest.writeString(getClass().getName());
    }
}

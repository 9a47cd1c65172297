package com.sydato.models.feed.card;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A card of a guide's feed. Cards travel between screens whole: each card parcels as its
 * serialized form.
 */
public abstract class FeedCard implements Parcelable, Serializable {
    public static final Creator<FeedCard> CREATOR = new Creator<FeedCard>() {
        @Override
        public FeedCard createFromParcel(Parcel source) {
            return (FeedCard) source.readSerializable();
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
        dest.writeSerializable(this);
    }
}

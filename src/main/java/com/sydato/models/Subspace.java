/*
 * Holds a space's uid and name and lets them pass between screens as a Parcelable.
 */
package com.sydato.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A space as the backend names it in lists: its uid and name. */
public class Subspace implements Parcelable {

    private String uid;
    private String name;

    public Subspace(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes uid, then name; createFromParcel reads them back in this same order, so both
        // sides must change together.
        dest.writeString(uid);
        dest.writeString(name);
    }

    public static final Creator<Subspace> CREATOR = new Creator<Subspace>() {
        @Override
        public Subspace createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString is the uid and the
            // second is the name, matching writeToParcel.
            return new Subspace(in.readString(), in.readString());
        }

        @Override
        public Subspace[] newArray(int size) {
            return new Subspace[size];
        }
    };
}

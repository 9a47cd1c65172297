/*
 * Carries a guide's listing data between screens as a Parcelable. Gson builds it from the
 * backend's JSON, and of() builds it from a downloaded Guide. The parcel constructor must read
 * fields in exactly the order writeToParcel writes them. The spaces list and the venue are each
 * preceded by a 1 or 0 flag telling whether they follow, so a new field must go at the same
 * position in both methods.
 */
package com.sydato.persistence.home;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.sydato.models.Subspace;
import com.sydato.persistence.Space;
import com.sydato.persistence.guideset.guide.Guide;
import com.sydato.persistence.spaces.SpacesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide as the backend lists it before it is downloaded: what the search rows and the download
 * sheet show. Sent as JSON with these field names.
 */
public class HomeGuide implements Parcelable {

    /** Where a guide takes place. */
    public static class Venue {
        public String name;
        public String address;
        public double latitude;
        public double longitude;
    }

    public int id;
    public String productIdentifier;
    public String name;
    public String description;
    public String startDate;
    public String endDate;
    public boolean evergreen;
    public int version;
    /**
     * Each Subspace pairs a space uid with its name.
     */
    public List<Subspace> spaces;
    public Venue venue;
    /** Addresses of the guide's icon, as drawn and as uploaded (raw), or null. */
    public String icon;
    public String iconRaw;
    /** Only the addresses invited to the guide may open it. */
    public boolean inviteOnly;

    public HomeGuide() {
    }

    /** The details of a downloaded guide, as its rows show them. */
    public static HomeGuide of(Guide guide) {
        // Fields that a Guide cannot supply stay at their defaults: description, evergreen, icon,
        // inviteOnly, and the venue's address and coordinates.
        HomeGuide details = new HomeGuide();
        details.id = guide.getId();
        details.productIdentifier = guide.getProductIdentifier();
        details.name = guide.getName();
        details.version = guide.getVersion();
        details.startDate = guide.getSummary().getStartDate();
        details.endDate = guide.getSummary().getEndDate();
        // A guide without spaces leaves spaces null rather than empty. writeToParcel keeps that
        // difference through its flag.
        if (guide.getSpaces() != null) {
            details.spaces = new ArrayList<>();
            for (String uid : guide.getSpaces()) {
                // A space not known on this device keeps its uid but gets a null name.
                Space space = SpacesManager.get().getSpace(uid);
                details.spaces.add(new Subspace(uid, space != null ? space.getName() : null));
            }
        }
        // getIconRaw builds a new ImageSet from the bundle on each call, and here it is called
        // twice.
        if (!guide.getIconRaw().isEmpty()) {
            // A file: Uri lets this field hold a local icon in the same string form as an address
            // from the backend.
            details.iconRaw = Uri.fromFile(guide.getIconRaw().getFile()).toString();
        }
        if (guide.getSummary().getLocation() != null) {
            details.venue = new Venue();
            // Only the location text carries over; the latitude and longitude stay 0.
            details.venue.name = guide.getSummary().getLocation();
        }
        return details;
    }

    public int getId() {
        return id;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isEvergreen() {
        return evergreen;
    }

    public List<Subspace> getSpaces() {
        return spaces;
    }

    public Venue getVenue() {
        return venue;
    }

    protected HomeGuide(Parcel in) {
        id = in.readInt();
        productIdentifier = in.readString();
        name = in.readString();
        description = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        // Booleans travel as ints, 1 for true.
        evergreen = in.readInt() == 1;
        version = in.readInt();
        icon = in.readString();
        iconRaw = in.readString();
        inviteOnly = in.readInt() == 1;
        // A 1 flag means the spaces list was written; a 0 leaves spaces null.
        if (in.readInt() == 1) {
            spaces = new ArrayList<>();
            // readTypedList fills an existing list, so the ArrayList is created first.
            in.readTypedList(spaces, Subspace.CREATOR);
        }
        // A 1 flag means the venue was written. Its fields are then read in the order
        // writeToParcel wrote them: name, address, latitude, longitude.
        if (in.readInt() == 1) {
            venue = new Venue();
            venue.name = in.readString();
            venue.address = in.readString();
            venue.latitude = in.readDouble();
            venue.longitude = in.readDouble();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(productIdentifier);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(evergreen ? 1 : 0);
        dest.writeInt(version);
        dest.writeString(icon);
        dest.writeString(iconRaw);
        dest.writeInt(inviteOnly ? 1 : 0);
        // The flag lets the reader tell a null list from an empty one.
        dest.writeInt(spaces != null ? 1 : 0);
        if (spaces != null) {
            dest.writeTypedList(spaces);
        }
        dest.writeInt(venue != null ? 1 : 0);
        if (venue != null) {
            dest.writeString(venue.name);
            dest.writeString(venue.address);
            dest.writeDouble(venue.latitude);
            dest.writeDouble(venue.longitude);
        }
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android's Parcelable machinery looks up this field, named CREATOR, to recreate HomeGuide
     * objects and arrays.
     */
    public static final Creator<HomeGuide> CREATOR = new Creator<HomeGuide>() {
        @Override
        public HomeGuide createFromParcel(Parcel in) {
            return new HomeGuide(in);
        }

        @Override
        public HomeGuide[] newArray(int size) {
            return new HomeGuide[size];
        }
    };
}

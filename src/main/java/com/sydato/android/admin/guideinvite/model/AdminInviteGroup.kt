/*
 * A guide's group, an id and a name, that can travel in intents and bundles through Parcelable.
 */
package com.sydato.android.admin.guideinvite.model

import android.os.Parcel
import android.os.Parcelable

/** A group of a guide that an invited attendee can be put in. */
data class AdminInviteGroup(val id: Int, val name: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AdminInviteGroup> {
            // Reads the fields in the order writeToParcel wrote them, id then name; a null name
            // becomes an empty string.
            override fun createFromParcel(source: Parcel) = AdminInviteGroup(source.readInt(), source.readString() ?: "")

            override fun newArray(size: Int) = arrayOfNulls<AdminInviteGroup>(size)
        }
    }
}

package com.sydato.android.home.guide_download

import android.os.Parcel
import android.os.Parcelable

/** How a guide came to be downloaded: the passphrase that unlocked it, if any. */
class DownloadExtras(val passphrase: String? = null) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(passphrase)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DownloadExtras> {
        override fun createFromParcel(source: Parcel) = DownloadExtras(source.readString())
        override fun newArray(size: Int) = arrayOfNulls<DownloadExtras>(size)
    }
}

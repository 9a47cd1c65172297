/*
 * A parcelable record of how a guide download began, so it can travel in intents between screens.
 * Its fields are read-only, so Builder and buildUpon make modified copies.
 */
package com.sydato.android.home.guide_download

import android.os.Parcel
import android.os.Parcelable

/**
 * How a guide came to be downloaded: the passphrase that unlocked it, if any, and the way the
 * download was started (e.g. "scan").
 */
class DownloadExtras(val passphrase: String? = null, val downloadMethod: String? = null) : Parcelable {

    fun buildUpon(): Builder = Builder(passphrase, downloadMethod)

    class Builder(private var passphrase: String? = null, private var downloadMethod: String? = null) {

        fun downloadMethod(method: String): Builder = apply { downloadMethod = method }

        fun build(): DownloadExtras = DownloadExtras(passphrase, downloadMethod)
    }

    /**
     * Fields are written passphrase first, then method; createFromParcel reads them back in the
     * same order, and the two must stay in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(passphrase)
        dest.writeString(downloadMethod)
    }

    /**
     * Zero because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DownloadExtras> {
        override fun createFromParcel(source: Parcel) = DownloadExtras(source.readString(), source.readString())
        override fun newArray(size: Int) = arrayOfNulls<DownloadExtras>(size)
    }
}

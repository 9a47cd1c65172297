package com.sydato.android.home.guide_download;

import android.os.Parcel;
import android.os.Parcelable;

/** How a guide download came about, reported with the download. */
public class DownloadExtras implements Parcelable {

    private final String downloadMethod;

    private DownloadExtras(String downloadMethod) {
        this.downloadMethod = downloadMethod;
    }

    public String getDownloadMethod() {
        return downloadMethod;
    }

    public Builder buildUpon() {
        return new Builder().downloadMethod(downloadMethod);
    }

    public static class Builder {
        private String downloadMethod;

        public Builder downloadMethod(String downloadMethod) {
            this.downloadMethod = downloadMethod;
            return this;
        }

        public DownloadExtras build() {
            return new DownloadExtras(downloadMethod);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(downloadMethod);
    }

    public static final Creator<DownloadExtras> CREATOR = new Creator<DownloadExtras>() {
        @Override
        public DownloadExtras createFromParcel(Parcel source) {
            return new DownloadExtras(source.readString());
        }

        @Override
        public DownloadExtras[] newArray(int size) {
            return new DownloadExtras[size];
        }
    };
}

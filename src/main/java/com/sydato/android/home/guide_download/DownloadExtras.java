package com.sydato.android.home.guide_download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a guide download came about, reported with the download, and the passphrase that unlocked
 * the guide, which the download of a passphrase-locked guide needs.
 */
public class DownloadExtras implements Parcelable {

    private final String downloadMethod;
    private final String passphrase;

    private DownloadExtras(String downloadMethod, String passphrase) {
        this.downloadMethod = downloadMethod;
        this.passphrase = passphrase;
    }

    public String getDownloadMethod() {
        return downloadMethod;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public Builder buildUpon() {
        return new Builder().downloadMethod(downloadMethod).passphrase(passphrase);
    }

    public static class Builder {
        private String downloadMethod;
        private String passphrase;

        public Builder downloadMethod(String downloadMethod) {
            this.downloadMethod = downloadMethod;
            return this;
        }

        public Builder passphrase(String passphrase) {
            this.passphrase = passphrase;
            return this;
        }

        public DownloadExtras build() {
            return new DownloadExtras(downloadMethod, passphrase);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(downloadMethod);
        dest.writeString(passphrase);
    }

    public static final Creator<DownloadExtras> CREATOR = new Creator<DownloadExtras>() {
        @Override
        public DownloadExtras createFromParcel(Parcel source) {
            return new DownloadExtras(source.readString(), source.readString());
        }

        @Override
        public DownloadExtras[] newArray(int size) {
            return new DownloadExtras[size];
        }
    };
}

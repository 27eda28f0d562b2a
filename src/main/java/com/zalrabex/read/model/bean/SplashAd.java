/*
 * An ad with an id, a poster and a target url, made Parcelable so it can travel in a Bundle or
 * Intent. writeToParcel and the Parcel constructor must keep the same field order: id, then
 * poster, then url. Changing one without the other would swap values.
 */
package com.zalrabex.read.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A first-party ad; without a poster there is nothing to show.
 */
public class SplashAd implements Parcelable {

    private String id;
    private String poster;
    private String url;

    public SplashAd() {
    }

    protected SplashAd(Parcel in) {
        id = in.readString();
        poster = in.readString();
        url = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild a SplashAd from a Parcel; newArray only
     * makes an empty array of the asked size.
     */
    public static final Creator<SplashAd> CREATOR = new Creator<SplashAd>() {
        @Override
        public SplashAd createFromParcel(Parcel in) {
            return new SplashAd(in);
        }

        @Override
        public SplashAd[] newArray(int size) {
            return new SplashAd[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(poster);
        dest.writeString(url);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

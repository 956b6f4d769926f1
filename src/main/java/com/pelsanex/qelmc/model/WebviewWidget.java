/*
 * Home widget content that carries only a page URL, read from the "url" JSON key by Jackson and
 * passed between components as a Parcelable.
 */
package com.pelsanex.qelmc.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A web page shown inside the home screen.
 */
public class WebviewWidget implements Widget.WidgetContent, Parcelable {

    private final String url;

    @JsonCreator
    public WebviewWidget(@JsonProperty("url") String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    private WebviewWidget(Parcel in) {
        this(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single string is the one the Parcel constructor reads back, and a null url comes
        // back as null.
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebviewWidget> CREATOR = new Creator<WebviewWidget>() {
        @Override
        public WebviewWidget createFromParcel(Parcel in) {
            return new WebviewWidget(in);
        }

        @Override
        public WebviewWidget[] newArray(int size) {
            return new WebviewWidget[size];
        }
    };
}

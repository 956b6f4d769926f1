/*
 * Content of one kind of home widget, built by Jackson from JSON and carried between Android
 * components as a Parcelable. Its seven public final strings are set once by the constructor. The
 * Parcel constructor reads them back in the order writeToParcel writes them and passes them to
 * that same constructor.
 */
package com.pelsanex.qelmc.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A themed section shown on the home screen; tapping it opens the families of sectionCode.
 */
public class ThematicWidget implements Widget.WidgetContent, Parcelable {

    public final String title;
    public final String subTitle;
    public final String description;
    public final String mentions;
    public final String imageUrl;
    public final String sectionCode;
    public final String color;

    /**
     * The JSON key for imageUrl is "imgUrl", not "imageUrl". The class has no ignore-unknown
     * setting, so whether extra keys fail depends on how the ObjectMapper is configured.
     */
    @JsonCreator
    public ThematicWidget(@JsonProperty("title") String title, @JsonProperty("subTitle") String subTitle,
                          @JsonProperty("description") String description, @JsonProperty("mentions") String mentions,
                          @JsonProperty("imgUrl") String imageUrl, @JsonProperty("sectionCode") String sectionCode,
                          @JsonProperty("color") String color) {
        this.title = title;
        this.subTitle = subTitle;
        this.description = description;
        this.mentions = mentions;
        this.imageUrl = imageUrl;
        this.sectionCode = sectionCode;
        this.color = color;
    }

    private ThematicWidget(Parcel in) {
        // All seven values are read as strings in field order: title, subTitle, description,
        // mentions, imageUrl, sectionCode, color.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(description);
        dest.writeString(mentions);
        dest.writeString(imageUrl);
        dest.writeString(sectionCode);
        dest.writeString(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThematicWidget> CREATOR = new Creator<ThematicWidget>() {
        @Override
        public ThematicWidget createFromParcel(Parcel in) {
            return new ThematicWidget(in);
        }

        @Override
        public ThematicWidget[] newArray(int size) {
            return new ThematicWidget[size];
        }
    };
}

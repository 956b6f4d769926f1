/*
 * Widget content with no fields: Jackson builds it through the empty constructor, and parceling
 * writes nothing and reads nothing back, so every instance is interchangeable.
 */
package com.pelsanex.qelmc.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;

public class BlueTicketGameWidget implements Widget.WidgetContent, Parcelable {

    @JsonCreator
    public BlueTicketGameWidget() {
    }

    private BlueTicketGameWidget(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator required by Parcelable; newArray only allocates an array of null slots.
     */
    public static final Creator<BlueTicketGameWidget> CREATOR = new Creator<BlueTicketGameWidget>() {
        @Override
        public BlueTicketGameWidget createFromParcel(Parcel in) {
            return new BlueTicketGameWidget(in);
        }

        @Override
        public BlueTicketGameWidget[] newArray(int size) {
            return new BlueTicketGameWidget[size];
        }
    };
}

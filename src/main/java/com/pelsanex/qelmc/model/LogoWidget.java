/*
 * Marks a widget that carries no data: it implements Widget.WidgetContent and Parcelable, but
 * writeToParcel writes nothing and the parcel constructor reads nothing, so a parcelled instance
 * comes back as a fresh empty one.
 */
package com.pelsanex.qelmc.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LogoWidget implements Widget.WidgetContent, Parcelable {

    // Obligatory Parcelable values
    public static final Parcelable.Creator<LogoWidget> CREATOR = new Parcelable.Creator<LogoWidget>() {

        public LogoWidget createFromParcel(Parcel in) {
            return new LogoWidget(in);
        }

        public LogoWidget[] newArray(int size) {
            return new LogoWidget[size];
        }
    };

    public LogoWidget() {}

    // Obligatory Parcelable constructor
    private LogoWidget(Parcel in) {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {}

}

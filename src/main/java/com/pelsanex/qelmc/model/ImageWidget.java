/*
 * Widget content holding an image URL and an optional expiry date, built from JSON through the
 * imgUrl and expiryDate properties or restored from a Parcel.
 */
package com.pelsanex.qelmc.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class ImageWidget implements Widget.WidgetContent, Parcelable {

    public final String imageUrl;
    public final Date expiryDate;

    @JsonCreator
    public ImageWidget(@JsonProperty("imgUrl") String imageUrl, @JsonProperty("expiryDate") Date expiryDate) {
        this.imageUrl = imageUrl;
        this.expiryDate = expiryDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Read order mirrors writeToParcel: URL first, then a presence flag and the time value rebuilt into a Date.
     */
    private ImageWidget(Parcel in) {
        this.imageUrl = in.readString();

        // The long is read only when the flag byte is non-zero, matching the conditional write
        // below; a null date has no long after its flag.
        this.expiryDate = in.readByte() != 0 ? new Date(in.readLong()) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);

        // Writes flag 1 followed by the milliseconds, or only flag 0 for a null date, so any time
        // value survives the round trip, including -1.
        dest.writeByte((byte) (this.expiryDate != null ? 1 : 0));
        if (this.expiryDate != null) {
            dest.writeLong(this.expiryDate.getTime());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageWidget> CREATOR = new Creator<ImageWidget>() {
        @Override
        public ImageWidget createFromParcel(Parcel in) {
            return new ImageWidget(in);
        }

        @Override
        public ImageWidget[] newArray(int size) {
            return new ImageWidget[size];
        }
    };
}

/*
 * Scan-for-points content of a home widget: Jackson fills the five fields from JSON, and the
 * Parcel methods carry them between components. writeToParcel writes four strings and then the int
 * points. The private Parcel constructor reads them in that same order into the public
 * constructor, so both sides must change together.
 */
package com.pelsanex.qelmc.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A product to scan for points: its EAN, label, type ("MN" or "MP"), the competitor it is
 * compared with, and the points a scan earns.
 */
public class TruthscanWidget implements Widget.WidgetContent, Parcelable {

    private final String ean;
    private final String label;
    private final String productType;
    private final String callsign;
    private final int points;

    /**
     * The JSON key for productType is "prodtype". points is a primitive int, so it can never hold
     * null.
     */
    @JsonCreator
    public TruthscanWidget(@JsonProperty("ean") String ean, @JsonProperty("label") String label,
                           @JsonProperty("prodtype") String productType, @JsonProperty("callsign") String callsign,
                           @JsonProperty("points") int points) {
        this.ean = ean;
        this.label = label;
        this.productType = productType;
        this.callsign = callsign;
        this.points = points;
    }

    public String getEan() {
        return ean;
    }

    public String getLabel() {
        return label;
    }

    public String getProductType() {
        return productType;
    }

    public String getCallsign() {
        return callsign;
    }

    public int getPoints() {
        return points;
    }

    private TruthscanWidget(Parcel in) {
        // readInt must come last, matching the writeInt that follows the four strings.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ean);
        dest.writeString(label);
        dest.writeString(productType);
        dest.writeString(callsign);
        dest.writeInt(points);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TruthscanWidget> CREATOR = new Creator<TruthscanWidget>() {
        @Override
        public TruthscanWidget createFromParcel(Parcel in) {
            return new TruthscanWidget(in);
        }

        @Override
        public TruthscanWidget[] newArray(int size) {
            return new TruthscanWidget[size];
        }
    };
}

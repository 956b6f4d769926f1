/*
 * Carries one price comparison result for a widget; Jackson builds it through the annotated
 * constructor, and it is passed between Android components as a Parcelable. Prices arrive as ints
 * and are exposed both raw and divided by 100 as floats. The two date strings are rewritten to end
 * in +00:00 and parsed with Constants.QELMC_DATEFORMAT, becoming null on any failure. The parcel
 * form stores each date as epoch milliseconds with -1 for null, and writeToParcel and the parcel
 * constructor must keep the same field order.
 */
package com.pelsanex.qelmc.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelsanex.qelmc.Constants;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class RetortWidget implements Widget.WidgetContent, Parcelable {
    // Obligatory Parcelable values
    public static final Parcelable.Creator<RetortWidget> CREATOR = new Parcelable.Creator<RetortWidget>() {

        public RetortWidget createFromParcel(Parcel in) {
            return new RetortWidget(in);
        }

        public RetortWidget[] newArray(int size) {
            return new RetortWidget[size];
        }
    };

    private final String ean;
    private final String productLabel;
    private final String prodtype;
    private final String leclercShopId;
    /**
     * The two Date fields are not final because they are assigned inside both try and catch
     * blocks, and Java rejects assigning a final field on both paths.
     */
    private Date leclercDate;
    private final int leclercPrice;
    private final String concCallsign;
    private final String concShopId;
    private final String concShopName;
    private Date concDate;
    private final int concPrice;
    private final String concSource;
    private final float priceDiff;
    private final String screenTitle;

    /**
     * Every JSON value is stored as given except the two dates; priceDiff is taken from the JSON,
     * not computed from the two prices.
     */
    @JsonCreator
    public RetortWidget(@JsonProperty("ean") String ean,
                        @JsonProperty("productLabel") String productLabel,
                        @JsonProperty("prodtype") String prodtype,
                        @JsonProperty("leclercShopId") String leclercShopId,
                        @JsonProperty("leclercDate") String leclercDate,
                        @JsonProperty("leclercPrice") int leclercPrice,
                        @JsonProperty("concCallsign") String concCallsign,
                        @JsonProperty("concShopId") String concShopId,
                        @JsonProperty("concShopName") String concShopName,
                        @JsonProperty("concDate") String concDate,
                        @JsonProperty("concPrice") int concPrice,
                        @JsonProperty("concSource") String concSource,
                        @JsonProperty("priceDiff") float priceDiff,
                        @JsonProperty("screenTitle") String screenTitle) {
        this.ean = ean;
        this.productLabel = productLabel;
        this.prodtype = prodtype;
        this.leclercShopId = leclercShopId;
        this.leclercPrice = leclercPrice;
        this.concCallsign = concCallsign;
        this.concShopId = concShopId;
        this.concShopName = concShopName;
        this.concPrice = concPrice;
        this.concSource = concSource;
        this.priceDiff = priceDiff;
        this.screenTitle = screenTitle;

        // try to parse leclercDate, but on fail set it to null
        try {
            // Replaces each ".000Z" with "+00:00" before parsing; a null string throws
            // NullPointerException and an unparseable one ParseException, and the catch turns both
            // into a null date.
            this.leclercDate = Constants.QELMC_DATEFORMAT.parse(leclercDate.replace(".000Z", "+00:00"));
        } catch (Exception e) {
            // ignore and set null
            this.leclercDate = null;
        }

        // try to parse concDate, but on fail set it to null
        try {
            // Unlike the first date, this cuts off the last five characters whatever they are and
            // appends "+00:00"; a null string or one shorter than five characters throws, and the
            // date is left null.
            this.concDate = Constants.QELMC_DATEFORMAT.parse(concDate.substring(0, concDate.length() - 5) + "+00:00");
        } catch (Exception e) {
            // ignore and set null
            this.concDate = null;
        }
    }

    public String getEan() {
        return ean;
    }

    public String getProductLabel() {
        return productLabel;
    }

    public String getProdtype() {
        return prodtype;
    }

    public String getLeclercShopId() {
        return leclercShopId;
    }

    public Date getLeclercDate() {
        return leclercDate;
    }

    public int getLeclercPrice() {
        return leclercPrice;
    }

    public String getConcCallsign() {
        return concCallsign;
    }

    public String getConcShopId() {
        return concShopId;
    }

    public String getConcShopName() {
        return concShopName;
    }

    public Date getConcDate() {
        return concDate;
    }

    public int getConcPrice() {
        return concPrice;
    }

    public String getConcSource() {
        return concSource;
    }

    public float getPriceDiff() {
        return priceDiff;
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    public float getLeclercPriceFloat() {
        // Scales the stored int down by 100, so 1299 becomes 12.99.
        return leclercPrice / 100.0f;
    }

    public float getConcPriceFloat() {
        return concPrice / 100.0f;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ean);
        parcel.writeString(productLabel);
        parcel.writeString(prodtype);
        parcel.writeString(leclercShopId);
        // Writes -1 for a null date; the parcel constructor maps -1 back to null.
        parcel.writeLong(leclercDate == null ? -1 : leclercDate.getTime());
        parcel.writeInt(leclercPrice);
        parcel.writeString(concCallsign);
        parcel.writeString(concShopId);
        parcel.writeString(concShopName);
        parcel.writeLong(concDate == null ? -1 : concDate.getTime());
        parcel.writeInt(concPrice);
        parcel.writeString(concSource);
        parcel.writeFloat(priceDiff);
        parcel.writeString(screenTitle);
    }

    // Obligatory Parcelable constructor
    private RetortWidget(Parcel in) {
        // Reads each value in the order writeToParcel wrote it, and turns the two longs back into
        // Dates or null.
        ean = in.readString();
        productLabel = in.readString();
        prodtype = in.readString();
        leclercShopId = in.readString();
        long leclercTime = in.readLong();
        leclercDate = leclercTime == -1 ? null : new Date(leclercTime);
        leclercPrice = in.readInt();
        concCallsign = in.readString();
        concShopId = in.readString();
        concShopName = in.readString();
        long concTime = in.readLong();
        concDate = concTime == -1 ? null : new Date(concTime);
        concPrice = in.readInt();
        concSource = in.readString();
        priceDiff = in.readFloat();
        screenTitle = in.readString();
    }
}

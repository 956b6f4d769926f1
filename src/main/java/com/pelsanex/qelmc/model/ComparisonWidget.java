/*
 * Widget content comparing a local shop with a list of competitors, built either from JSON through
 * the annotated constructors or from a Parcel. The nested competitor type turns the incoming date
 * strings into Date objects at construction. In a Parcel it stores those dates as millisecond
 * longs, with -1 standing for a missing date. verifyUrl is not read from JSON; it is set
 * afterwards through setVerifyUrl and then carried in the Parcel with the other fields.
 */
package com.pelsanex.qelmc.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelsanex.qelmc.Constants;
import com.pelsanex.qelmc.R;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComparisonWidget implements Widget.WidgetContent, Parcelable {

    public final static String SOURCE_WEB = "web";
    public final static String SOURCE_PHYSICAL = "physical";

    private final long localShopId;
    private final List<ComparisonWidgetCompetitor> competitors;
    private String verifyUrl;

    /**
     * The JSON property names differ from the field names, and the competitor list is kept as
     * passed in, so a missing concurrents property leaves it null.
     */
    @JsonCreator
    public ComparisonWidget(@JsonProperty("leclercShopId") long localShopId, @JsonProperty("concurrents") List<ComparisonWidgetCompetitor> competitors, @JsonProperty("legalNotes") String legalNotes) {
        this.localShopId = localShopId;
        this.competitors = competitors;
    }

    public long getLocalShopId() {
        return localShopId;
    }

    public List<ComparisonWidgetCompetitor> getCompetitors() {
        return competitors;
    }

    public String getVerifyUrl() {
        return verifyUrl;
    }

    public void setVerifyUrl(String verifyUrl) {
        this.verifyUrl = verifyUrl;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    private ComparisonWidget(Parcel in) {
        this.localShopId = in.readLong();

        this.competitors = new ArrayList<>();
        // readTypedList fills the new list, building each entry through the competitor CREATOR.
        in.readTypedList(this.competitors, ComparisonWidgetCompetitor.CREATOR);

        this.verifyUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.localShopId);

        // Each competitor is written by its own writeToParcel, so the nested read order must match
        // as well.
        dest.writeTypedList(this.competitors);

        dest.writeString(this.verifyUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ComparisonWidget> CREATOR = new Creator<ComparisonWidget>() {
        @Override
        public ComparisonWidget createFromParcel(Parcel in) {
            return new ComparisonWidget(in);
        }

        @Override
        public ComparisonWidget[] newArray(int size) {
            return new ComparisonWidget[size];
        }
    };

    /**
     * One competitor row in the comparison, kept both Serializable and Parcelable; most fields are
     * final and only the two dates are assigned after the parse attempts below.
     */
    public static class ComparisonWidgetCompetitor implements Parcelable, Serializable {

        private final String callsign;
        private final long lsaId;
        private final String periodCode;
        private final String name;
        private final int productsCount;
        private final float priceDifference;
        private Date beginDate;
        private Date endDate;
        private final List<String> priceSources;
        private final Integer surface;

        @JsonCreator
        public ComparisonWidgetCompetitor(@JsonProperty("callsign") String callsign, @JsonProperty("lsaId") long lsaId, @JsonProperty("periodCode") String periodCode, @JsonProperty("name") String name, @JsonProperty("productsCount") int productsCount, @JsonProperty("priceDifference") float priceDifference, @JsonProperty("beginDate") String beginDate, @JsonProperty("endDate") String endDate, @JsonProperty("surface") Integer surface, @JsonProperty("priceSources") List<String> priceSources) {
            this.callsign = callsign;
            this.lsaId = lsaId;
            this.periodCode = periodCode;
            this.name = name;
            this.productsCount = productsCount;
            this.priceDifference = priceDifference;
            this.priceSources = priceSources;
            this.surface = surface;

            // replace turns a trailing ".000Z" into "+00:00" before parsing with the shared
            // format; any failure, including a null string, leaves the date null instead of
            // failing the whole object.
            try {
                this.beginDate = Constants.QELMC_DATEFORMAT.parse(beginDate.replace(".000Z", "+00:00"));
            } catch (Exception e) {
                this.beginDate = null;
            }

            try {
                // Only a ".999Z" suffix is rewritten here, so an end string ending in ".000Z" is
                // parsed unchanged and may fall into the catch.
                this.endDate = Constants.QELMC_DATEFORMAT.parse(endDate.replace(".999Z", "+00:00"));
            } catch (Exception e) {
                this.endDate = null;
            }
        }

        public String getCallsign() {
            return callsign;
        }

        public long getLsaId() {
            return lsaId;
        }

        public String getName() {
            return name;
        }

        public String getPeriodCode() {
            return periodCode;
        }

        public int getProductsCount() {
            return productsCount;
        }

        public float getPriceDifference() {
            return priceDifference;
        }

        public Date getBeginDate() {
            return beginDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public List<String> getPriceSources() {
            return priceSources;
        }

        /**
         * A null or 0 surface gives an empty string; otherwise, for example, 1200 is formatted
         * into the square-metre string resource.
         */
        public String getSurface(final Context context) {
            return surface == null || surface == 0 ? "" : context.getString(R.string.common_meter_square, surface);
        }

        private ComparisonWidgetCompetitor(Parcel in) {
            this.callsign = in.readString();
            this.lsaId = in.readLong();
            this.periodCode = in.readString();
            this.name = in.readString();
            this.productsCount = in.readInt();
            this.priceDifference = in.readFloat();
            // The -1 written for a null date is turned back into null here, and the same holds for
            // the end date below.
            long beginTime = in.readLong();
            this.beginDate = beginTime == -1 ? null : new Date(beginTime);
            long endTime = in.readLong();
            this.endDate = endTime == -1 ? null : new Date(endTime);
            // A null surface was written as 0, so it comes back as 0 rather than null, which
            // getSurface still shows as an empty string.
            this.surface = in.readInt();
            this.priceSources = new ArrayList<>();
            in.readStringList(this.priceSources);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.callsign);
            dest.writeLong(this.lsaId);
            dest.writeString(this.periodCode);
            dest.writeString(this.name);
            dest.writeInt(this.productsCount);
            dest.writeFloat(this.priceDifference);
            dest.writeLong(this.beginDate == null ? -1 : this.beginDate.getTime());
            dest.writeLong(this.endDate == null ? -1 : this.endDate.getTime());
            // Null is flattened to 0 because writeInt cannot hold a null Integer.
            dest.writeInt(this.surface == null ? 0 : this.surface);
            dest.writeStringList(this.priceSources);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ComparisonWidgetCompetitor> CREATOR = new Creator<ComparisonWidgetCompetitor>() {
            @Override
            public ComparisonWidgetCompetitor createFromParcel(Parcel in) {
                return new ComparisonWidgetCompetitor(in);
            }

            @Override
            public ComparisonWidgetCompetitor[] newArray(int size) {
                return new ComparisonWidgetCompetitor[size];
            }
        };
    }
}

/*
 * Holds a product list prepared by the shop, read from JSON by Jackson and passed between Android
 * components as a Parcelable; the nested PredefinedProduct is one entry, exposed as a ListProduct
 * whose secondary label is its price. Jackson calls the annotated public constructors and ignores
 * unknown JSON keys. Each private Parcel constructor reads its fields back in exactly the order
 * writeToParcel wrote them, then goes through the same public constructor.
 */
package com.pelsanex.qelmc.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of products that the shop prepared, with its name, description and icon.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PredefinedList implements Parcelable {

    private final String name;
    private final String description;
    private final String iconUrl;
    private final List<PredefinedProduct> products;

    @JsonCreator
    public PredefinedList(@JsonProperty("name") String name, @JsonProperty("description") String description,
                          @JsonProperty("iconUrl") String iconUrl, @JsonProperty("products") List<PredefinedProduct> products) {
        this.name = name;
        this.description = description;
        this.iconUrl = iconUrl;
        // A missing or null "products" key becomes an empty list, so getProducts never returns
        // null and writeTypedList always gets a list.
        this.products = products == null ? new ArrayList<PredefinedProduct>() : products;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<PredefinedProduct> getProducts() {
        return products;
    }

    private PredefinedList(Parcel in) {
        // Reads name, description and iconUrl, then the product list, matching writeToParcel; if
        // the order changes on only one side, the strings end up in the wrong fields.
        this(in.readString(), in.readString(), in.readString(), in.createTypedArrayList(PredefinedProduct.CREATOR));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(iconUrl);
        // Each product writes itself through PredefinedProduct.writeToParcel, and the reader
        // rebuilds them with PredefinedProduct.CREATOR.
        dest.writeTypedList(products);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PredefinedList> CREATOR = new Creator<PredefinedList>() {
        @Override
        public PredefinedList createFromParcel(Parcel in) {
            return new PredefinedList(in);
        }

        @Override
        public PredefinedList[] newArray(int size) {
            return new PredefinedList[size];
        }
    };

    /**
     * A product of a predefined list; the second line is its price in the shop.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PredefinedProduct implements ListProduct, Parcelable {

        private final String ean;
        private final String label;
        /**
         * A boxed Float, so a product without a price keeps null instead of 0.
         */
        private final Float price;

        @JsonCreator
        public PredefinedProduct(@JsonProperty("ean") String ean, @JsonProperty("label") String label,
                                 @JsonProperty("price") Float price) {
            this.ean = ean;
            this.label = label;
            this.price = price;
        }

        @Override
        public String getEan() {
            return ean;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public Object getSecondaryLabel() {
            // Returns the price as an Object, which is null when the JSON gave no price.
            return price;
        }

        private PredefinedProduct(Parcel in) {
            // readValue and writeValue keep a null price, which readFloat and writeFloat could
            // not.
            this(in.readString(), in.readString(), (Float) in.readValue(Float.class.getClassLoader()));
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ean);
            dest.writeString(label);
            dest.writeValue(price);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PredefinedProduct> CREATOR = new Creator<PredefinedProduct>() {
            @Override
            public PredefinedProduct createFromParcel(Parcel in) {
                return new PredefinedProduct(in);
            }

            @Override
            public PredefinedProduct[] newArray(int size) {
                return new PredefinedProduct[size];
            }
        };
    }
}

/*
 * Describes a shop decoded by Jackson from JSON and stored as a Cupboard entity, whose _id is also
 * read from the JSON "lsaId". Besides the raw fields, it builds a multi-line address, reads a flag
 * from the concepts string and formats the surface. It also loads the shop's Concept rows from the
 * database on demand. Callers set the distance to the user after loading; the field is transient,
 * so Cupboard does not store it.
 */
package com.pelsanex.qelmc.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelsanex.qelmc.R;
import com.pelsanex.qelmc.db.CupboardDbHelper;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;
import nl.qbusict.cupboard.annotation.Ignore;

/**
 * Jackson drops any "conceptsDetails" key in the input.
 */
@JsonIgnoreProperties({"conceptsDetails"})
public class Shop {

    // Main shop data
    public Long getId() {
        return _id;
    }
    @JsonProperty("lsaId")
    private Long _id;

    public String getLabel() {
        return label;
    }
    @JsonProperty("label")
    private String label;

    // Gives the same id as getId as a decimal string, and needs _id to be set.
    public String getLsaId() {
        return _id.toString();
    }

    public String getMessage() {
        return message;
    }
    @JsonProperty("message")
    private String message;

    public double getLatitude() {
        return latitude;
    }
    @JsonProperty("lat")
    private double latitude;

    public double getLongitude() {
        return longitude;
    }
    @JsonProperty("lon")
    private double longitude;

    public String getAddressLine1() { return addressLine1; }
    @JsonProperty("a1")
    private String addressLine1;

    public String getAddressLine2() { return addressLine2; }
    @JsonProperty("a2")
    private String addressLine2;

    public String getZipcode() { return zipcode; }
    @JsonProperty("zip")
    private String zipcode;

    public String getCity() { return city; }
    @JsonProperty("city")
    private String city;

    @JsonProperty("tel")
    private String telephone;

    @JsonProperty("services")
    private String services;

    @JsonProperty("surface")
    private Integer surface;

    @JsonProperty("url")
    private String url;

    public String getActivity() { return act; }
    @JsonProperty("act")
    private String act;

    // Available Days & Hours details
    @JsonProperty("1f")
    private String _1f;
    @JsonProperty("1o")
    private String _1o;
    @JsonProperty("1om")
    private String _1om;
    @JsonProperty("1fm")
    private String _1fm;

    @JsonProperty("2f")
    private String _2f;
    @JsonProperty("2o")
    private String _2o;
    @JsonProperty("2om")
    private String _2om;
    @JsonProperty("2fm")
    private String _2fm;

    @JsonProperty("3f")
    private String _3f;
    @JsonProperty("3o")
    private String _3o;
    @JsonProperty("3om")
    private String _3om;
    @JsonProperty("3fm")
    private String _3fm;

    @JsonProperty("4f")
    private String _4f;
    @JsonProperty("4o")
    private String _4o;
    @JsonProperty("4om")
    private String _4om;
    @JsonProperty("4fm")
    private String _4fm;

    @JsonProperty("5f")
    private String _5f;
    @JsonProperty("5o")
    private String _5o;
    @JsonProperty("5om")
    private String _5om;
    @JsonProperty("5fm")
    private String _5fm;

    @JsonProperty("6f")
    private String _6f;
    @JsonProperty("6o")
    private String _6o;
    @JsonProperty("6om")
    private String _6om;
    @JsonProperty("6fm")
    private String _6fm;

    @JsonProperty("0f")
    private String _0f;
    @JsonProperty("0o")
    private String _0o;
    @JsonProperty("0om")
    private String _0om;
    @JsonProperty("0fm")
    private String _0fm;

    // distance to user location
    public void setDistance(float distance) {
        this.distance = distance;
    }
    public float getDistance() {
        return distance;
    }
    private transient float distance;

    // Joins both address lines, then zip and city, trimming each pair so that null parts leave no
    // stray spaces. With only addressLine1 "A" and city "C" set, the result is "A\nC".
    public String getCombinedAddress() {
        return (orEmpty(getAddressLine1()) + "\n" + orEmpty(getAddressLine2())).trim() + "\n"
                + (orEmpty(getZipcode()) + " " + orEmpty(getCity())).trim();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /* true if the second concept flag is "Y" */
    public boolean isParapharmacie() {
        // Needs at least three characters, then compares the character at index 1 with "Y"; a null
        // string gives false.
        return concepts != null && concepts.length() > 2 && concepts.substring(1, 2).equals("Y");
    }

    // Queries Concept rows by shopId only when the cached list is null or empty, opening and
    // closing the database around the query. An empty result is therefore queried again on every
    // call, and a non-empty list supplied by JSON is returned without touching the database.
    public List<Concept> getConceptList(Context context) {
        if (conceptList == null || conceptList.isEmpty()) {
            String shopId = Long.toString(getId());
            SQLiteDatabase db = CupboardDbHelper.from(context);
            DatabaseCompartment aCup = CupboardFactory.cupboard().withDatabase(db);

            this.conceptList = aCup.query(Concept.class)
                    .withSelection("shopId = ?", shopId)
                    .list();
            db.close();
        }

        return conceptList;
    }

    // Starts as an empty list so that getConceptList queries on first use; @Ignore keeps Cupboard
    // from storing it, while Jackson can fill it from "conceptsList".
    @JsonProperty("conceptsList")
    @Ignore
    public List<Concept> conceptList = new ArrayList<Concept>();

    @JsonProperty("concepts")
    private String concepts;

    // Returns an empty string when surface is missing or zero; otherwise formats it into the
    // common_meter_square string.
    public String getSurface(Context context) {
        if (surface == null || surface == 0){
            return "";
        }

        return context.getString(R.string.common_meter_square, surface);
    }
}
